/*
 * Holds a data-bound report field that can carry child result objects and turns its value into
 * display text. Children live in one vector used by add, remove, serialization, dump and dup, with
 * add setting each child's parent. paint draws background, border and content through the field's
 * Render, sometimes via an off-screen buffer, zooming the content. getPropertyByName takes values
 * from the template or a based map DB field and replaces data-driven ones from the parent area's
 * group values or the synchronized record; getText builds on it to format, map NULL and NLS text,
 * and convert the encoding.
 */
package jet.datastream;

import com.mirevo.datatypes.DataTypeUtils;
import com.mirevo.util.JRLog;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.connect.DbArray;
import jet.connect.DbValue;
import jet.connect.Record;
import jet.datastream.render.Render;
import jet.datastream.render.RenderBarCode;
import jet.datastream.render.RenderGraphicsToolkit;
import jet.util.Converter;
import jet.util.DbValueFormat;
import jet.util.JFieldValueNLSManager;
import jet.util.JRInterruptedException;
import jet.util.Propertiable;
import jet.util.ReportFormat;
import jet.util.UpdLFString;
import jet.util.VersionControlable;

public class DSAreaDBField extends DSOtherField implements DSContainable {
	
    /**
     * When true, paint rotates about the render's pivot and may draw into an off-screen image.
     */
    private boolean useBufferedPaint = false;
	/**
	 * locale and timeZone start null and are passed to children created in readProperties and to
	 * the value format in getText.
	 */
	Locale locale;
	TimeZone timeZone;	
    /**
     * The zoom scales only the content from render.paint; background and border are drawn before
     * scaling.
     */
    private double zoomX = 1.0;
    private double zoomY = 1.0;
	/**
	 * getChildren exposes this same vector, so edits made through it skip the parent bookkeeping
	 * of add and remove.
	 */
	Vector children = new Vector(10);	

	/**
	 * A null result is ignored; no duplicate check is made, so one object can be added twice.
	 */
	public void add(JRObjectResult result) {
		if (result == null)
			return;
		children.addElement(result);
		result.setParent(this);
	}
	
	/**
	 * Matching uses equals through Vector.indexOf, only the first match is removed, and an absent
	 * result changes nothing.
	 */
	public void remove(JRObjectResult result) {
		int idx = children.indexOf(result);
		if (idx >= 0) {
			children.removeElementAt(idx);
			result.setParent(null);
		}
	}
	
	public void removeAll() {
		// Runs from the end so each removal leaves the indexes still to visit unchanged.
		for (int i = children.size()-1; i >= 0; i--) {
			JRObjectResult result = (JRObjectResult) children.elementAt(i);
			children.removeElementAt(i);
			result.setParent(null);
		}
	}
	
	public Vector getChildren() {
		return children;
	}	
    
    public void setZoom(double zoomx, double zoomy) {
        zoomX = zoomx;
        zoomY = zoomy;
    }
	
	/**
	 * The render is marked as painted by the field for the call and unmarked at the end.
	 */
	public void paint( Graphics g )
	{
        Render render = getRender();
        render.setPaintCalledByField(true);
        double rotate = render.getRotation();        
        if ( useBufferedPaint ) {
            // If no buffer image comes back, drawing goes straight onto g.
            BufferedImage bufimg = RenderGraphicsToolkit.convertGraphicsToGraphics2D(g, getBounds() ); 
            Graphics2D g2d = null;
            if ( bufimg != null ) {
                g2d = (Graphics2D)bufimg.getGraphics();
            } else {
                g2d = (Graphics2D)g;
            }            
            // Rotating back by the same angle about the same pivot restores g2d's earlier
            // transform.
            g2d.rotate( rotate, render.getRotationX(), render.getRotationY() );                
            render.paintFieldBackground( g2d );
            render.paintFieldBorder( g2d );            
            ((Graphics2D)g).scale( zoomX, zoomY );
            render.paint( (Graphics2D)g );            
            g2d.rotate(-rotate, render.getRotationX(), render.getRotationY() );
            if( bufimg != null ) g.drawImage(bufimg, 0, 0, null);
        } else if ( render instanceof RenderBarCode && !useBufferedPaint ) {
            Rectangle bounds = new Rectangle(0 , 0, 1 , 1);
            // A zero or negative width passes a 1 by 1 rectangle instead of the bounds, so the
            // buffer size is never empty.
            if( getWidth() <= 0 ){
                bounds.setBounds(0 , 0, 1 , 1);
            }else{
                bounds = getBounds();
            }
            BufferedImage bufimg = RenderGraphicsToolkit.convertGraphicsToGraphics2D(g, bounds );
            Graphics2D g2d = null;
            if ( bufimg != null ) {
                g2d = (Graphics2D)bufimg.getGraphics();
            } else {
                g2d = (Graphics2D)g;
            }
            render.paintFieldBackground( g2d );
            render.paintFieldBorder( g2d ); 
            g2d.scale( zoomX, zoomY );
            render.paint( g2d );            
            if(bufimg != null) g.drawImage(bufimg, 0, 0, null);
        } else {
            // Plain fields paint straight onto g, and the scale set here stays on g after return.
            render.paintFieldBackground( g );
            render.paintFieldBorder( g );
            ((Graphics2D)g).scale( zoomX, zoomY );
            render.paint( (Graphics2D)g );
        }      
        render.setPaintCalledByField(false);
	}
	
	/**
	 * Reads base properties first, then, for version 262416 or later or version 0, an int child
	 * count and for each child an int type id followed by its data. input must implement
	 * VersionControlable. Children get the current locale and timeZone, so set those before
	 * reading.
	 */
	protected void readProperties(DataInput input, DSDataStreamable adj)
		throws IOException, JRStopEngineException {
		super.readProperties(input, adj);
        
        // older streams carry no children
        int version = ((VersionControlable)input).getVersion();
        if (version >= 262416 || version == 0) {
    		int nchildren = input.readInt();
    		for (int i = 0; i < nchildren; i++) {
    			int id = input.readInt();
    			JRObjectResult object = DSPage.createJRObjectResult(id, locale, timeZone );
    			object.read(input, adj);
    			add(object);
    		}
        }
	}
	
	/**
	 * Writes the layout readProperties expects for newer versions: base properties, an int count,
	 * then each child, whose output must begin with the int id read back before
	 * createJRObjectResult.
	 */
	protected void writeProperties(DataOutput output) throws IOException {
		super.writeProperties(output);
		int nchildren = children.size();
		output.writeInt(nchildren);
		for (int i = 0; i < nchildren; i++) {
			JRObjectResult child = (JRObjectResult) children.elementAt(i);
			child.write(output);
		}
	}
	
	protected int propLength() {
		int len = super.propLength();
		// 4 bytes for the int child count; with children of 30 and 50 bytes the result is the base
		// length plus 84, matching what writeProperties emits.
		len += 4;
		int nchildren = children.size();
		for (int i = 0; i < nchildren; i++) {
			JRObjectResult child = (JRObjectResult) children.elementAt(i);
			len += child.length();
		}
		return len;
	}
	
	/**
	 * Prints only the children, not this field's own properties.
	 */
	public void dump(PrintStream s) {
		int size = children.size();
		for (int i = 0; i < size; i++) {
			JRObjectResult object = (JRObjectResult) children.elementAt(i);
			object.dump(s);
		}
	}
	
	public void setLocale(Locale locale) {
		this.locale = locale;
	}
	
	public Locale getLocale() {
		return this.locale;
	}	
	
	public void setTimeZone(TimeZone timezone) {
		this.timeZone = timezone;		
	}
	
	public TimeZone getTimeZone() {
		return this.timeZone;
	}	
	
	public Object clone() {
		// Children are cloned one by one and get the copy as their parent.
		return dup(new DSAreaDBField());
	}
	
	/**
	 * Children are appended to any already in label, each as a clone added through add; locale and
	 * timeZone are shared objects, not copies.
	 */
	public DSAreaDBField dup(DSAreaDBField label) {
		super.dup(label);
		//dup children
		for (int i = 0; i < children.size(); i++)
			label.add((JRObjectResult)((JRObjectResult)children.elementAt(i)).clone());
		label.locale = this.locale;
		label.timeZone = this.timeZone;		
		return label;	
	}
	
	/**
	 * These link getters and getSynRecord need the parent to be a DSArea; a null or other parent
	 * throws.
	 */
	public int getLinkCondition() {
		return ((DSArea)getParent()).getLinkCondition();
	}
	
	public int getLinkPage() {
		return ((DSArea)getParent()).getLinkPage();
	}
	
	public int getLinkComm() {
		return ((DSArea)getParent()).getLinkComm();
	}
	
	public Record getSynRecord() {
		return ((DSArea)getParent()).getSynRecord();
	}	
	
	/**
	 * Template's UseDefault must be a Boolean. When true with a based map DB field, X, Y, Width,
	 * Height and UseDefault come from this field and all else from the based field; with no based
	 * field the result is null. When false the template supplies it. A property flagged as changed
	 * by format, other or BL is then replaced from data.
	 */
	public Propertiable getPropertyByName(String name, Record syn_record ) {
		Propertiable property = null;
        
        if ((Boolean)template.getPropertyByName("UseDefault").getObject()){
            if( template.getBasedMapDBField() != null ){ 
                if( name.equals( "X" ) || name.equals( "Y" ) || name.equals( "Width" ) ||
                    name.equals( "Height" ) || name.equals( "UseDefault" ) ){//x, y, width, height, useDefault
                    property = super.getPropertyByName( name, syn_record );
                } else {                    
                    property = template.getBasedMapDBField().getPropertyByName(name);
                    if(property == null) return property;
                    boolean changeByOther = property.isChangeByOther();
                    boolean chagneByFmtt = property.isChagneByFmtt();
                    boolean changeByBL = property.isChangeByBL();
                    if(changeByOther || chagneByFmtt ||changeByBL) {
                        Object obj = null;
                            // Source of the column name, in order: format flag uses the unified
                            // object, then the other flag the plain object, else the BL value.
                            if(chagneByFmtt) {
                                obj = property.getUnifiedObject();
                            }else if(changeByOther) {
                                obj = property.getObject();
                            }else { //changeByBL
                                obj = property.getChangeByBL();
                            }
                        
                        try {
                        	// E.g. source amount becomes column AMOUNT. A group value in the
                        	// parent area's compLevelValues wins; otherwise the record cell is
                        	// used, and a format-flagged property with no record is left as is.
                        	String columnName = obj.toString().toUpperCase();
                            
                            DSArea area=(DSArea)this.getParent();
                            if( area != null && area.compLevelValues != null && area.compLevelValues.size() > 0 && 
                                                area.compLevelValues.containsKey(columnName)) {                                                       
                                property = resolvePropertyFromParent( name, area, property );                                        
                            } else if( !chagneByFmtt || syn_record != null ) {   
                                DbValue synvalue = null;
                                if( synvalue == null && syn_record !=null ){
                                    synvalue =  syn_record.getCell( columnName );
                                }                                    
                                property = initialProperty( name, columnName, property, synvalue );
                            }  
                        } catch(JRInterruptedException e) { 
                            if( JRLog.isError(2) ){
                                JRLog.error(2,"get JRInterruptedException ", e);
                            }
                            throw e;
                        } catch (Exception e) {
                            if( JRLog.isError(2) ){
                                JRLog.error(2, e);
                            }
                        }
                    }
                }
            }
        }  else {
            // Unflagged template properties fall through to the inherited lookup.
            property = template.getPropertyByName(name);            
            boolean changeByOther = property.isChangeByOther();
            boolean chagneByFmtt = property.isChagneByFmtt();
            boolean changeByBL = property.isChangeByBL();
            
            if(changeByOther || chagneByFmtt ||changeByBL) {
                Object obj = null;
                    if(chagneByFmtt) {
                        obj = property.getUnifiedObject();
                    }else if(changeByOther) {
                        obj = property.getObject();
                    }else { //changeByBL
                        obj = property.getChangeByBL();
                    }
                try {
                    String columnName = obj.toString().toUpperCase();
                    
                    DSArea area=(DSArea)this.getParent();
					if( area != null && area.compLevelValues != null && area.compLevelValues.size() > 0 && 
										area.compLevelValues.containsKey(columnName)) {                                                       
						property = resolvePropertyFromParent( name, area, property );                                        
                    } else if( !chagneByFmtt || syn_record != null ) { 
						DbValue synvalue = null;
						if( synvalue == null && syn_record !=null )
						{				
							synvalue =  syn_record.getCell( columnName );
						}                                    
						property = initialProperty( name, columnName, property, synvalue );
                    }
                } catch(JRInterruptedException e) { 
                    if( JRLog.isError(2) ){
                        JRLog.error(2, "get JRInterruptedException ", e);
                    }
                    throw e;
                } catch(Exception e) {
                    if( JRLog.isError(2) ){
                        JRLog.error(2, e);
                    }
                }
            } else {
                property = super.getPropertyByName(name, syn_record);
            }            
        }
		return property;	
	}
        
    /**
     * The column name comes from property.getObject(), which for a format- or BL-flagged property
     * may differ from the caller's source; with no group value for it the property is returned
     * unchanged.
     */
    private Propertiable resolvePropertyFromParent( String name, JRVisiableResult vis, Propertiable property ){
        String columnName = property.getObject().toString().toUpperCase();
        try {
            if (vis.compLevelValues.containsKey(columnName) ) {                        
                property = vis.initialProperty( name, columnName, property,
                                    (DbValue)vis.getCompLevelValue(columnName) );                    
            }
        } catch(JRInterruptedException e) { 
            if( JRLog.isError(2) ){
                JRLog.error(2,"get JRInterruptedException ", e);
            }
            throw e;
        } catch (Exception e) {
            if( JRLog.isError(2) ){
                JRLog.error(2, e);
            }
        } 
        return property;                                    
    }  
	
    /**
     * Property lookups go through getPropertyByName, so data-driven overrides apply to Format,
     * ValueDelimiter, DisplayNull and DataMappingFile.
     */
    public String getText()
    {
        DbValue value = getValue() ;

        String result ;

        String text = null;
    
        if(value != null && !value.isNull())
        {
            String fmt = ((String)this.getPropertyByName( "Format" ).getObject() ) ;
            // An empty Format means the default for the value's SQL type; null or the text null in
            // any case means plain toString.
            if( fmt != null && fmt.equals( "" ) ) {
                fmt = DataTypeUtils.getDefaultFormat( value.getSqlType() ) ;
            }
        	if(fmt != null && !fmt.equals( "" )&& !fmt.equalsIgnoreCase("null")) {
                DbValueFormat dvf = null ;

                // The time zone field falls back to the JVM default when setTimeZone was not
                // given one.
                if (timeZone == null) timeZone = TimeZone.getTimeZone(TimeZone.getDefault().getID());
                try {
                    dvf = ReportFormat.getOneFormat( value.getSqlType(), fmt, getLocale(),timeZone);
                }catch(JRInterruptedException e) {
                    if( JRLog.isError(2) ){
                        JRLog.error(2, "get JRInterruptedException ", e);
                    }
                    throw e;
                }catch(Exception e) {
                    // A format that cannot be built falls back to toString below.
                    dvf = null ;
                }

                if( value instanceof DbArray ) {
                    // Array values pass the ValueDelimiter property, after getUpdString, as the
                    // second argument to format.
                    String delimiter = (String) getPropertyByName("ValueDelimiter").getObject() ;
                    delimiter = UpdLFString.getUpdString( delimiter );
                    if( dvf != null ) {
                        text = dvf.format( value, delimiter ) ;
                    } else {
                        text = value.toString();
                    }
                } else {
                        if( dvf != null ) {
                            text = dvf.format( value ) ;
                        } else {
                            text = value.toString();
                        }
                }
            }else{
                text = value.toString();
            }
        }
        else
        {
            try {
                text = (String) getPropertyByName("DisplayNull").getObject() ;
            }
            catch(JRInterruptedException e) {
                if( JRLog.isError(2) ){
                    JRLog.error(2, "get JRInterruptedException ", e);
                }
                throw e;
            }
            catch (Exception e1) {
                if( JRLog.isError(2) ){
                    JRLog.error(2, e1);
                }
            }
            
            // If DisplayNull is missing or its lookup fails, the literal NULL is shown.
            if(text == null) text = "NULL";
        }

        // try to find NLS Value        
        String nlsText = null;
        // A bundle takes precedence over DataMappingFile; a mapping found is also recorded in
        // nlsManager when present.
        if (nlsBundle != null) {
            nlsText = nlsBundle.getDataMapped(text);
            if ((nlsText != null) && (nlsManager != null)) {
                nlsManager.putSelfDefinedMapping(text, nlsText);
            }
        } else {        
            Propertiable nlspro = getPropertyByName("DataMappingFile");
            String fileName = null;
            if (nlspro != null) {
                fileName = (String) nlspro.getObject();
            }
            if (fileName != null) {
                if( nlsManager !=null)
                {
                    nlsText = nlsManager.getFieldBindNLSValue(fileName,text);
                }
                else
                {                    
                    // Without nlsManager the communicator's manager is used, only for a non-empty
                    // file name and a field with a parent.
                    if( fileName.length() != 0 && getParent() != null ) {
                        JFieldValueNLSManager fieldNLSMgr = getCommunicator().getFieldNLSManager();
                        if (fieldNLSMgr != null)
                            nlsText = fieldNLSMgr.getFieldBindNLSValue(fileName,text);
                    }
                }
            }
        }
        if (nlsText !=null)
            text = nlsText;        
        
        // In runtime-convert mode the encodings already in the fields are used; otherwise they are
        // first refreshed from the communicator and stored. Either being -1 skips conversion.
        if( isRuntimeConvert )
        {        	                	    	
            if( fromEncoding != -1 && toEncoding != -1 ) {        	            	
            	result = Converter.convertString( text, fromEncoding, toEncoding);
            }else{
                result = text;
            }
        }
        else
        {
            Communicator comm = getCommunicator();
            fromEncoding = comm.getFromEncoding();
            toEncoding = comm.getToEncoding();		

            if( fromEncoding != -1 && toEncoding != -1 ) {
                result = Converter.convertString( text, fromEncoding, toEncoding);
            }else{
                result = text;
            }
        }
        
        return result ;
    }	

}
