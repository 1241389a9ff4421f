package jet.jetc;

import guitools.Encoding;
import guitools.toolkit.Unit;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import jet.JResource;
import jet.controls.BytedProperty;
import jet.controls.Integerable;
import jet.controls.JetContainable;
import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.controls.JetReference;
import jet.controls.JetRootable;
import jet.controls.JetString;
import jet.controls.JetUnitNumber;
import jet.controls.JetVector;
import jet.export.xml.LoadXSDException;
import jet.export.xml.XMLToObject;
import jet.log.JRLogger;
import jet.report.JRObjectTemplate;
import jet.report.JetRptArea;
import jet.report.JetRptChart2DCoordinatepaper;
import jet.report.JetRptChartCoordinatepaper;
import jet.report.JetRptObject;
import jet.report.JetRptSubReport;
import jet.report.chart.JetRptChartLabel;
import jet.report.chart.JetRptChartLegend;
import jet.report.chart.JetRptChartPaper;
import jet.report.paragraph.build.JetRptParagraph;
import jet.reportset.JetRptReportSet;
import jet.udos.JBrowserTmpl;
import jet.udos.JHyperLinkTmpl;
import jet.udos.JRotatorTemplate;
import jet.util.LinkPar;
import jet.util.convertRTF;

import timer.Clocker;

public class JetCReader {

	private int version = 0;

	private int stringCount, stringDataLength;

	private int treeSize;

	private String fileName = null;

	private String encodingName = null;

	private int buildNumber;

	private int innerType = 0;

	private static final int CHUNK_SIZE = 20;

	private String[] strings;

	private boolean pixelToUnit = false;

	private static JRLogger logger = JRLogger.getLogger(JetCReader.class
			.getName());

	/* Constructor */
	public JetCReader() {
	}

	public JetCReader(String fileName) {
		this.fileName = fileName;
	}

	public JetCReader(String fileName, boolean editable) {
		this.fileName = fileName;
		this.editable = editable;
	}


	public JetCReader(boolean pixelToUnit)
	{
		this.pixelToUnit = pixelToUnit;
	}
	
	
	public void setEditable(){editable = true;}
	private boolean editable = false;
	
	public byte[] getFormula(String fileName) throws ReadFailureException {
		return (byte[]) read(fileName, false, true);
	}

	public String getUniverseName(String fileName) throws ReadFailureException {
		return (String) read(fileName, true, false);
	}

	public String getUniverseName(DataInputStream is)
		throws ReadFailureException {
		fileName = null;
		return (String) read(is, true, false);
	}

	public JetObject read(String fileName) throws ReadFailureException {
		return (JetObject) read(fileName, false, false);
	}

	private Object read(String fileName, boolean universeOnly, boolean formulaOnly)
		throws ReadFailureException 
	{
		check("fileName != null", fileName != null);
		this.fileName = fileName;
		InputStream is = null;
		try
		{
			return read(is = new FileInputStream(fileName),
				universeOnly, formulaOnly);
		}
		catch (FileNotFoundException fnfe)
		{
			final String message = JResource.getMessage("JET_1", fileName);
			
			if(logger.isFatalEnabled())
			{
				logger.fatal(message, fnfe);
			}
			
			throw new ReadFailureException(200030, new String[] { message }, fnfe);
		}
		finally
		{
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException ioexp)
				{
					throw new ReadFailureException(200031,
							new String[] { JResource.getMessage("JET_2", fileName) },
							ioexp);
				}
			}
		}
	}

	public JetObject read(DataInputStream is) throws ReadFailureException {
		return (JetObject) read(is, false, false);
	}

	public JetObject read(InputStream is) throws ReadFailureException {
		return (JetObject) read(is, false, false);
	}

	private Object read(InputStream is, boolean universeOnly, boolean formulaOnly)
			throws ReadFailureException {
		Clocker clocker = new Clocker();
		clocker.reset();
		
		check("is != null", is != null);
		JetObject jetObj = null;
		if (fileName != null
				&& (fileName.endsWith(".cls.xml") || fileName
						.endsWith(".cat.xml"))) {
			synchronized (this) {
				try {
					jetObj = XMLToObject.toObject(fileName);
				} catch (LoadXSDException e) {
					throw new ReadFailureException(200022,
							new String[] { e.getMessage() }, e);
				}
			}
		} else {
			DataInputStream dis = new DataInputStream(is);
			String prependString = (fileName == null ? "" : fileName + ": ");
			synchronized (this) {
				try {

					readHeader(dis);

					if (universeOnly) {
						/*
						 * Only version 7 or later stores the universe name.
						 * Return null if version is earlier than 7.
						 */
						if (version >= 7)
							return readUniverseName(dis, true);
						else
							return null;
					} else if (formulaOnly) {
						/*
						 * Only version 9 or later stores the formula.
						 * Return null if version is earlier than 9.
						 */
						if (version >= 9)
							return readFormula(dis);
						else
							return null;
					}
					readStrings(dis);
					jetObj = readObjectTree(dis);

					/*
					 * Section 5 holds the universe name.
					 */
					byte[] universeBuff = readSection((byte) '\u0005', dis);
					if (universeBuff != null) {
						String universeName = null;
						if (encodingName != null)
							universeName = new String(universeBuff,
									encodingName);
						else
							universeName = new String(universeBuff);
						JetProperty jProperty = jetObj
								.nameToProperty("CatalogName");
						if (jProperty != null) {
							jProperty.set(universeName);
						}
					}
				} catch (IOException ioexp) {
					if(logger.isFatalEnabled())
					{
						logger.fatal(prependString, ioexp);
					}					
					throw new ReadFailureException(
							200032,
							new String[] { prependString,
									ioexp.getClass().getName(),
									ioexp.getMessage() }, ioexp);
				} catch (InvalidJetCVersionException ijcvExp) {
					if(logger.isFatalEnabled())
					{
						logger.fatal(prependString, ijcvExp);
					}					
					throw new ReadFailureException(
							200033,
							new String[] { prependString,
									ijcvExp.getClass().getName(),
									ijcvExp.getMessage() }, ijcvExp);
				} catch (InvalidJetCFileFormatException ijcffExp) {
					if(logger.isFatalEnabled())
					{
						logger.fatal(prependString, ijcffExp);
					}					
					throw new ReadFailureException(
							200034,
							new String[] { prependString,
									ijcffExp.getClass().getName(),
									ijcffExp.getMessage() }, ijcffExp);

				} catch (ClassNotFoundException cnfExp) {
					if(logger.isFatalEnabled())
					{
						logger.fatal(prependString, cnfExp);
					}					
					throw new ReadFailureException(
							200035,
							new String[] { prependString,
									cnfExp.getClass().getName(),
									cnfExp.getMessage() }, cnfExp);

				} catch (InstantiationException iExp) {
					if(logger.isFatalEnabled())
					{
						logger.fatal(prependString, iExp);
					}					
					throw new ReadFailureException(
							200036,
							new String[] { prependString,
									iExp.getClass().getName(),
									iExp.getMessage() }, iExp);

				} catch (IllegalAccessException iaExp) {
					if(logger.isFatalEnabled())
					{
						logger.fatal(prependString, iaExp);
					}					
					throw new ReadFailureException(
							200037,
							new String[] { prependString,
									iaExp.getClass().getName(),
									iaExp.getMessage() }, iaExp);

				} catch (InvalidPropertyValueException ipExp) {
					if(logger.isFatalEnabled())
					{
						logger.fatal(prependString, ipExp);
					}					
					throw new ReadFailureException(
							200038,
							new String[] { prependString,
									ipExp.getClass().getName(),
									ipExp.getMessage() }, ipExp);
				}
			}
		}
		clocker.output("Load " + (fileName != null ? fileName : ""));
		if(jetObj instanceof JetRootable)
		{
			((JetRootable)jetObj).setVersion(this.version);
			
			if(jetObj instanceof JetRptReportSet)
			{
				((JetRptReportSet)jetObj).setInnerType(this.innerType);
			}
		}
		return jetObj;
	}

	public int getVersion() {
		return version;
	}

	public int getBuildNumber() {
		return buildNumber;
	}

	public void readHeader(String fileName) throws IOException,
			InvalidJetCVersionException, InvalidJetCFileFormatException
	{
		FileInputStream is = null;
		try
		{
			is = new FileInputStream(fileName);
			readHeader(new DataInputStream(is));
		}
		finally
		{
			if (is != null)
			{
				is.close();
			}
		}
	}

	public void readHeader(DataInputStream is) throws IOException,
			InvalidJetCVersionException, InvalidJetCFileFormatException {

		final long JETC_MAGIC_WORD = -87098658L;
		if ((is.readInt()) != JETC_MAGIC_WORD)
			throw new InvalidJetCFileFormatException(200039);

		version = is.readInt();
		if (!BinaryJetC.isCompatibleJetC(version)) {
			throw new InvalidJetCVersionException(
					200040, new String[] {
							"" + (version >> 16), "" + (version & 0xffff) },
					null);
		}

		/*
		 * Begin decoding 6 integers after JetCHeader
		 */
		stringDataLength = is.readInt();
		stringCount = is.readInt();
		stringDataLength -= (stringCount * 4);
		treeSize = is.readInt();

		/*
		 * Unused field.
		 */
		is.readInt();

		buildNumber = is.readInt();
		this.innerType = is.readInt();
	} /* end of readHeader() */

	private void readStrings(DataInputStream dis) throws IOException,
			UnsupportedEncodingException {
		int lengthIndex, StartIndex = 0, l;

		byte lb[] = null; 
		byte b[] = null;
		String[] strings_temp = null;

		byte[] stringBytes = new byte[BUFFER_SIZE];
		lb = new byte[stringCount * 4];
		b = new byte[stringDataLength];
		strings_temp = new String[stringCount];

		dis.readFully(lb);
		dis.readFully(b);
		l = 0;
		lengthIndex = 0;

		for (int i = 0; i < stringCount; i++) {
			l = (((lb[lengthIndex++] << 8) | (lb[lengthIndex++] & 0xff)) << 8 | (lb[lengthIndex++] & 0xff)) << 8
					| (lb[lengthIndex++] & 0xff);
			if (stringBytes.length < l) {
				stringBytes = new byte[l];
			}
			System.arraycopy(b, StartIndex, stringBytes, 0, l);

			if (version < 0x10000) {
				strings_temp[i] = new String(stringBytes, 0, l);
			} else
			{
				if (i > 0) {
					strings_temp[i] = new String(stringBytes, 0, l, encodingName);
				} else {
					// The first string holds the encoding name.
					if(version>=0x10004)
					{
					    encodingName = BinaryJetC.STRING_ENCODING;
					    strings_temp[i] = encodingName;
					}
					else
					{
					    encodingName = new String(stringBytes,0,l);
					    strings_temp[i] = encodingName;
					    encodingName = Encoding.getEncoding();
					}
				}
			} 

			StartIndex += l;
		}
		strings = strings_temp;
	}


	private JetObject readObjectTree(DataInputStream dis) throws IOException,
			UnsupportedEncodingException, InvalidJetCFileFormatException,
			ClassNotFoundException, InstantiationException,
			IllegalAccessException, InvalidPropertyValueException {
		JetObject obj;
		JetObject[] objs = new JetObject[CHUNK_SIZE];
		int level = 0;
		int objsIndex = CHUNK_SIZE; // Maximum index that objs can currently
		// hold.
		int index = 1, p_arrayIndex, s_arrayIndex;

		byte[] b = new byte[treeSize];
		dis.readFully(b);
		
		if (b[0] != 0) { // Not valid JetC formats.
			throw new InvalidJetCFileFormatException(200041);
		}
		
		int areaCount = (version < 0x10011) ? 1 : 0;
		boolean areaFlag = false;
		Object subRptObj = null;
		try {
			objectLoop:
			for (;;) 
			{
			    p_arrayIndex = (b[index++] << 8 | (b[index++] & 0xff));
			    p_arrayIndex = ((p_arrayIndex << 8) | (b[index++] & 0xff)) << 8;
			    p_arrayIndex |= (b[index++] & 0xff);
	
			    s_arrayIndex = (b[index++] << 8 | (b[index++] & 0xff));
	
			    s_arrayIndex = (s_arrayIndex << 8) | (b[index++] & 0xff);
			    s_arrayIndex <<= 8;
			    s_arrayIndex |= (b[index++] & 0xff);
	
			    obj = (JetObject) loadObjectClass(strings[level == 0 ? s_arrayIndex : p_arrayIndex]).newInstance();
			    areaFlag = (areaCount != 0 && obj instanceof JetRptArea);
			    if(version <= 0x1000D){
				 if(obj instanceof JetRptSubReport){
					((JetRptSubReport)obj).cache.set(false);
				      }
				}
			    if(version < 0x10020){
			    	Hashtable<String, String> catchHash = new Hashtable<String, String>(4);
			    	if(obj instanceof JetRptChartCoordinatepaper){
			    		catchHash.put("AxisYFontFace", "Default");
			    		catchHash.put("AxisZFontFace", "Default");
			    		catchHash.put("AxisXFontFace", "Default");
			    		catchHash.put("HintFontFace", "Default");
			    	}
			    	else if(obj instanceof JetRptChart2DCoordinatepaper){
			    		catchHash.put("AxisXFontFace", "Default");
			    		catchHash.put("AxisY1FontFace", "Default");
			    		catchHash.put("AxisY2FontFace", "Default");
			    		catchHash.put("HintFontFace", "Default");
			    	}
			    	else if(obj instanceof JetRptChartPaper){
			    		catchHash.put("AxisXLabelTextFontName", "Default");
			    		catchHash.put("AxisYLabelTextFontName", "Default");
			    		catchHash.put("AxisY2LabelTextFontName", "Default");
			    		catchHash.put("AxisZLabelTextFontName", "Default");
			    		catchHash.put("HintTextFontName", "Dialog");
			    	}
			    	else if(obj instanceof JetRptChartLabel || obj instanceof JetRptChartLegend){
			    		catchHash.put("LabelTextFontName", "Default");
			    	}
			    	else if(obj instanceof JetRptParagraph){
			    		catchHash.put("FontFace", "TimesRoman");
			    	}else if(obj instanceof JBrowserTmpl){
			    		catchHash = new Hashtable<String, String>(1);
			    	    catchHash.put("fontFace", "Default");
			    	   }else if(obj instanceof JHyperLinkTmpl){
			    		catchHash.put("fontFace", "Dialog");
			    	   }else if(obj instanceof JRotatorTemplate){
			    		catchHash.put("FontFace", "Dialog");
					   }else if(obj instanceof JRObjectTemplate){
						if((((JRObjectTemplate)obj).getObjectType()) != (0x1000)){
						    catchHash.put("FontFace", "Default");
						}else{
						    catchHash = null;
						}
					}else{
						catchHash.put("FontFace", "Default");
						}
			    	if(catchHash != null)
			    		applyDefaults(catchHash, obj);
			    	catchHash = null;
			    }
	
			    if(level == 0){
				 if(obj instanceof JetRootable){
					obj.setInstName(strings[p_arrayIndex]);
				    }
				 if((strings[s_arrayIndex]).equals("jet.report.JetRptReportPanel") && (version < 0x10007)){
				    subRptObj = new Hashtable();
				 }
				}else{
				    obj.setInstName(strings[s_arrayIndex]);
				    ((JetContainable) objs[level - 1]).add(obj);
				}
			    if(subRptObj != null){
				String sName = obj.getInstName();
				Hashtable<String, Integer> hash = ((Hashtable<String, Integer>)subRptObj);
	            Object val = hash.get(sName);
	            int namingCount = val != null ? ((Integer)val).intValue()+1 : 0;
	
	            hash.put(sName, new Integer(namingCount));	// nameCount hashtable
	
			    }
		    
				if (level >= objsIndex) {
					JetObject[] t = new JetObject[objsIndex + CHUNK_SIZE];
					System.arraycopy(objs, 0, t, 0, objsIndex);
					objsIndex += CHUNK_SIZE;
					objs = t;
				}
	
				objs[level++] = obj;
	
				for (;;) {
					switch (b[index++]) {
					case -1: // end of object
						if (--level <= 0) {
							return objs[0];
						} else {
							obj = objs[level - 1];
						}
						break;
	
					case 1: // property list
						int length = (b[index++] << 8 | (b[index++] & 0xff));
						length = (length << 8) | (b[index++] & 0xff);
						length = (length << 8) | (b[index++] & 0xff);
	
						length /= 9; /* 4-byte name index + 1-byte type + 4-byte value */
						
						for (int i = 0; i < length; i++) {
							p_arrayIndex = (b[index++] << 8 | (b[index++] & 0xff));
							p_arrayIndex = (p_arrayIndex << 8) | (b[index++] & 0xff);
							p_arrayIndex = (p_arrayIndex << 8) | (b[index++] & 0xff);
							JetProperty prop = null;
							String propName = strings[p_arrayIndex];
							if(propName.equals("TOCAnchor")){
								prop = ((JetRptObject)obj).anchor;
							}
							else
								prop = obj.nameToProperty(propName);
							boolean areaLink = (areaFlag && propName.equals("Link"));
							if(prop == null && this.pixelToUnit){
								prop = new JetString(obj, strings[p_arrayIndex]);
							}
							int propValue = (b[index + 1] << 8 | (b[index + 2] & 0xff));
							propValue = (propValue << 8) | (b[index + 3] & 0xff);
							propValue = (propValue << 8) | (b[index + 4] & 0xff);
	
							if(prop != null){
								if(b[index] == 4){
									if(version < 0x10003){
										 String s = prop.getName();
										 if((prop != null) && ((s.equals("FontSize") || s.equals("BorderSize") || s.equals("LabelWidth"))))
										    propValue = Unit.convertPixelToUnit(propValue);
										 else if((prop != null) && (prop instanceof JetUnitNumber)){
											 if(version <= 0x10001)
										         propValue = (int)Math.round(propValue * 5760.0 / 120.0);
											     else if(version <= 0x10004)
										         propValue = (int)Math.round(propValue * 5760.0 / 65535.0);
										     }
									}else if(version <= 0x10004 && (prop != null) && (prop instanceof JetUnitNumber)){
									    propValue = (int)Math.round(propValue * 5760.0 / 65535.0);	
									}
	
							    	if(prop != null)
							    	{
							    		if(prop instanceof JetVector)
							    			((JetVector)prop).set(String.valueOf(propValue));
							    		else
							    	    	((Integerable) prop).setInt(propValue);
							    	}
								} else if (b[index] == 5) {
									float floatValue = Float.intBitsToFloat(propValue);
	
								    if(prop instanceof JetUnitNumber){
					 				    ((JetUnitNumber)prop).set(Unit.convertUnitToPixel(floatValue));
						    		}
								    else
	                                    ((JetNumber)prop).set(floatValue);		    		
								} else if (prop instanceof JetReference) {
								{
					 				if(b[index] == 2){
								        ((JetReference)prop).setReference(null);
					 				 }else if(b[index] == 1){
								        ((JetReference)prop).set(strings[propValue]);
					 				}else{
								    	throw new InvalidPropertyValueException(200029,
								    			           new String[]{ prop.getName(),
								    		                             strings[propValue] },
								    		                             null);
								    }
								 }
								 } else if (b[index] == 3) {
								     if(areaLink){
										String s = strings[propValue].trim().toUpperCase();
									    /* To change the area border link*/
										prop.setUnitValue("1:<0><" + s + LinkPar.BL_DELIM + ">");
								     }else{
								    	if(prop != null)
								    	{
								    		prop.loadFullChangeBy(strings[propValue]);
								    	}
								    }
								 }
								 else if((prop != null) && (version < 0x10003) && (propName.equals("LineWidth") || propName.equals("BorderWidth"))){
								     JetUnitNumber unitNumber = (JetUnitNumber)prop;
									 int value = Integer.parseInt(strings[propValue]);
									 value = Unit.convertPixelToUnit(value);
									 unitNumber.setUnitValue(value);
				 			     } else {
							        if(prop != null){
								      if(areaLink){
									 /* To change the area border link*/
									  prop.setUnitValue("1:<-1><" + LinkPar.BL_DELIM + ">" + strings[propValue]);
								      }else{
								    	 /* To change the paragraph rtf */
									     if(version == 0x10009){
										 if(prop.getName().equals("RTFProperty")){
										      strings[propValue] = convertRTF.convert(strings[propValue]);
										 }
									     }
									     prop.setUnitValue(strings[propValue]);
								      }
							        }else{
							           if(propName.endsWith("_by")){
								         propName.substring(0, propName.length()-3);
							           }
								   }
				 			     }
							}
							index += 5;
						} /* End for loop. */
						break;

					case 2: // next object follows
						if (level <= 0) {
							return objs[0];
						}
						continue objectLoop;
	
					case 6: // byte array property
						length = (b[index++] << 8 | (b[index++] & 0xff));
						length = (length << 8) | (b[index++] & 0xff);
						length = (length << 8) | (b[index++] & 0xff);
						length -= 4;
	
						int key_stringsIndex = (b[index++] << 8 | (b[index++] & 0xff));
						key_stringsIndex = (key_stringsIndex << 8) | (b[index++] & 0xff);
						key_stringsIndex = (key_stringsIndex << 8) | (b[index++] & 0xff);
	
						byte[] referenceNow = new byte[length];
						System.arraycopy(b, index, referenceNow, 0, length);
						index += length;
	
						JetProperty objectRef = obj
								.nameToProperty(strings[key_stringsIndex]);
								
						if(objectRef instanceof BytedProperty)
						{
							((BytedProperty)objectRef).setByteArray(referenceNow);
						}
						
						break;
	
					case 3: // naming count table
						s_arrayIndex = (b[index++] << 8 | (b[index++] & 0xff));
						s_arrayIndex = (s_arrayIndex << 8) | (b[index++] & 0xff);
						s_arrayIndex = (s_arrayIndex << 8) | (b[index++] & 0xff);
						s_arrayIndex = s_arrayIndex / 8;
	
						if (s_arrayIndex > 0) {
							Hashtable<String, Integer> hashtable = new Hashtable<String, Integer>();
	
							for (int i = 0; i < s_arrayIndex; i++) {
								p_arrayIndex = (b[index++] << 8 | (b[index++] & 0xff));
								p_arrayIndex = (p_arrayIndex << 8) | (b[index++] & 0xff);
								p_arrayIndex = (p_arrayIndex << 8) | (b[index++] & 0xff);
	
								int value = (b[index++] << 8 | (b[index++] & 0xff));
								value = (value << 8) | (b[index++] & 0xff);
								value = (value << 8) | (b[index++] & 0xff);
	
								hashtable.put(strings[p_arrayIndex], new Integer(value));
							}
							/*
							 * Assign to the object that owns table
							 */
							((JetRootable)obj).setNamingCount(subRptObj != null ? ((Hashtable)subRptObj) : hashtable);
						}
						break;
						
					case 10:
					case 11:
						{
							// token 10 holds a long value, token 11 a double
							byte ptType = b[index-1];

							// skip the section length
							index += 4;

							p_arrayIndex = (b[index++] << 8 | (b[index++] & 0xff));
							p_arrayIndex = (p_arrayIndex << 8) | (b[index++] & 0xff);
							p_arrayIndex = (p_arrayIndex << 8) | (b[index++] & 0xff);
							JetProperty property = obj.nameToProperty(strings[p_arrayIndex]);
							if(property != null)
							{
								long val = b[index++] << 8 | (b[index++] & 0xff);
								val = (val << 8) | (b[index++] & 0xff);
								val = (val << 8) | (b[index++] & 0xff);
								val = (val << 8) | (b[index++] & 0xff);
								val = (val << 8) | (b[index++] & 0xff);
								val = (val << 8) | (b[index++] & 0xff);
								val = (val << 8) | (b[index++] & 0xff);
								val = (val << 8) | (b[index++] & 0xff);
								
								if(ptType == 10)
								{
					    			if(property instanceof JetUnitNumber)
					    				((JetUnitNumber)property).set(Unit.convertUnitToPixel(val));
					    			else    	
					    				((JetNumber)property).set(val);
								}
								else
								{
						    		if(property instanceof JetUnitNumber)
						    			((JetUnitNumber)property).set(Unit.convertUnitToPixel(Double.longBitsToDouble(val)));
						    		else
									    ((JetNumber)property).set(Double.longBitsToDouble(val));
								}
							}
							else
							{
								index += 8;
							}
						}
						break;
						
					default:
						int contentLength = (b[index++] << 8 | (b[index++] & 0xff));
						contentLength = (contentLength << 8) | (b[index++] & 0xff);
						contentLength = (contentLength << 8) | (b[index++] & 0xff);
						index += contentLength;
						break;
					}
				}
			} /* end of for(;;) */			
		} catch (ArrayIndexOutOfBoundsException e) {
			if (logger.isFatalEnabled()) {
				logger.fatal("", e);
			}
			throw new InvalidJetCFileFormatException(200042, e);
		}

	} /* end of readObjectTree() */

	private byte[] readFormula(DataInputStream is) throws IOException {
		is.skip(stringCount * 4 + stringDataLength + treeSize);
		return readSection((byte) 7, is);
	}

	private String readUniverseName(DataInputStream is, boolean universeOnly)
			throws IOException {
		int skipLength = stringCount * 4 + stringDataLength + treeSize;

		if (version >= 0x10000) {
			byte[] b = new byte[4];
			is.readFully(b);
			int len = (b[0] << 8 | (b[1] & 0xff));
			len = (len << 8) | (b[2] & 0xff);
			len = (len << 8) | (b[3] & 0xff);

			is.skip(stringCount * 4 - 4);
			is.readFully(new byte[len]);

			if (version >= 0x10004)
				this.encodingName = BinaryJetC.STRING_ENCODING;
			else
				encodingName = Encoding.getEncoding();

			skipLength -= (stringCount * 4 + len);
		}

		is.skip(skipLength);

		byte[] universeBuff = readSection((byte) 5, is);
		if (universeBuff == null)
			return null;
		if (encodingName != null) {
			return new String(universeBuff, encodingName);
		} else {
			return new String(universeBuff);
		}
	}

	/*
	 * Refuses the read when the condition does not hold.
	 */
	private void check(String test, boolean condition) throws ReadFailureException {
		if (!condition) {
			throw new ReadFailureException(new IllegalArgumentException(test));
		}
	}

	private static final int BUFFER_SIZE = 256;

	private static Class<?> loadObjectClass(String className)
			throws ClassNotFoundException, InvalidJetCFileFormatException {
		Class<?> cls = Class.forName(className, false,
				JetCReader.class.getClassLoader());
		if (!JetObject.class.isAssignableFrom(cls)) {
			throw new InvalidJetCFileFormatException(200041);
		}
		return cls;
	}

	private static void applyDefaults(Hashtable<String, String> hashtable, JetObject jetObject)
	{
		Iterator<Map.Entry<String, String>> it = hashtable.entrySet().iterator();
		while(it.hasNext())
		{
			Map.Entry<String, String> entry = it.next();
			JetProperty property = jetObject.nameToProperty(entry.getKey());
			if(property != null)
			{
				property.set(entry.getValue());
			}
		}
	}
	
	private byte[] readSection(byte sectionKey, DataInputStream is) throws IOException
	{
        byte[] b = new byte[5];

        while(is.available() > 0)
        {	        
	        is.readFully(b);

	        int size = (b[1] << 8 | (b[2] & 0xff));
	        size = (size << 8) | (b[3] & 0xff);
	        size = (size << 8) | (b[4] & 0xff);
	        size -= 4;

	        if(b[0] == sectionKey)
	        {
	        	byte[] section = new byte[size];
	        	is.readFully(section);
	        	return section;
	        }
	        else
	        {
	        	is.skip(size);
	        }
        }
        return null;
	}
}
