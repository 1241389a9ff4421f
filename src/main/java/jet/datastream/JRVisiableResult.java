/*
 * Holds one visible report result's position and size overrides on top of its template's
 * properties, plus a table of component-level values that can replace template properties at
 * runtime. The overrides x, y, changedWidth and changedHeight use -1 to mean "no override", and
 * startYPos uses 0. In that case the getters read the named property instead. Serialization is
 * flag-driven: beforeWrite sets one flag bit for each field that will be written, propLength
 * counts the same fields, and writeProperties writes them in the order readProperties reads them
 * back. getPropertyByName builds a fresh property from a component-level value when the template
 * property is runtime-changed by a name present in the table.
 */
package jet.datastream;

import com.mirevo.util.JRLog;

import guitools.toolkit.Unit;

import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import jet.JRStopEngineException;
import jet.connect.DbBinary;
import jet.connect.DbChar;
import jet.connect.DbDouble;
import jet.connect.DbValue;
import jet.connect.Record;
import jet.controls.JetImgProperty;
import jet.controls.JetUnitNumber;
import jet.util.JRInterruptedException;
import jet.util.Propertiable;
import jet.util.VersionControlable;

public class JRVisiableResult extends JRObjectResult {
	int		startYPos;
	int 	startXPos;
	int x;
	int y;
	int changedWidth;
	int changedHeight;
	/**
	 * Maps names to DbValue; getPropertyByName looks keys up upper-cased, so only upper-case keys
	 * are ever matched there.
	 */
	Hashtable compLevelValues;

	protected String anchor;
	boolean needAd;
	/**
	 * Built once on the first getInnerBounds call from the fields at that moment; later setters do
	 * not alter the returned rectangle.
	 */
	private transient Rectangle innerBoundsCache;

    private int version;
	
	public JRVisiableResult(){
		anchor = null;
		x = -1;
		y = -1;
		changedWidth = -1;
		changedHeight = -1;
		startYPos = 0;
		startXPos = 0;
		needAd = true;
	}

	public final void setStartYPos(int value){
		startYPos = value;
	}

	public final void setStartXPos(int value){
		startXPos = value;
	}
	
	public final int getStartYPos(){
		return startYPos;
	}

	public final int getStartXPos(){
		return startXPos;
	}
	
	public final void setX(int x){
		this.x = x;
	}
	
	public final int getX(){
		// With no override, the value comes from this object's "X" property, which may be the
		// component-level replacement built by getPropertyByName.
		if (x == -1)
			return ((Integer)getPropertyByName("X").getObject()).intValue();
		else
			return x;
	}
	
	final public void setY(int y){
		this.y = y;
	}
	
	final public int getY(){
		if (y == -1)
		return ((Integer)getPropertyByName("Y").getObject()).intValue();
		else
			return y;
	}
	
	final public void setWidth(int width){
		changedWidth = width;
	}
	
	public boolean noChangedWidth() {
		return changedWidth == -1;
	}
	
	public final int getWidth(){
		if (changedWidth == -1)
		return ((Integer)getPropertyByName("Width").getObject()).intValue();
		else
			return changedWidth;
	}

	public final void setHeight(int height) {
		changedHeight = height;
	}
	
	public boolean noChangedHeight() {
		// Also true when an override exists but equals the current Height property, so a "changed"
		// height that matches the property counts as unchanged.
		return changedHeight == -1  || (changedHeight ==  ((Integer) getPropertyByName("Height").getObject()).intValue());
	}
	
	final public int getHeight() {
		if (changedHeight == -1) 
			return ((Integer)getPropertyByName("Height").getObject()).intValue();
		else
			return changedHeight;
	}
	
	final public int getInnerX() {
		return x;
	}
	
	final public int getInnerY() {
		return y;
	}
	
	final public int getInnerWidth() {
		return changedWidth;
	}
	
	final public int getInnerHeight() {
		return changedHeight;
	}
	
	final public Rectangle getInnerBounds() {
		if (innerBoundsCache == null)
			innerBoundsCache = new Rectangle(x, y, changedWidth, changedHeight);

		return innerBoundsCache;			
	}
	
    // return the bounds in pixel unit
	final public Rectangle getBounds() {
        Rectangle r = getUnitBounds();
        // DSField converts each coordinate on its own; other objects convert both edges and take
        // the difference, so the pixel right edge always equals the converted x+width.
        if (this instanceof DSField) {
            r.width = Unit.convertUnitToPixel(r.width, getResolution());
            r.height = Unit.convertUnitToPixel(r.height, getResolution());
            r.x = Unit.convertUnitToPixel(r.x, getResolution());
            r.y = Unit.convertUnitToPixel(r.y, getResolution());
        } else {
            int tx = Unit.convertUnitToPixel(r.x, getResolution());
            int ty = Unit.convertUnitToPixel(r.y, getResolution());
            r.width = Unit.convertUnitToPixel(r.x+r.width, getResolution()) - tx;
            r.height = Unit.convertUnitToPixel(r.y+r.height, getResolution()) - ty;
            
			// A level line (type 22 whose ends share a Y) is made one pixel taller, so it shows.
			if (getObjectType() == 22 && sameUnitAttachPos())
				r.height++;
            
            r.x = tx; //unit to pixel
            r.y = ty; //unit to pixel
        }
        
        return r;
	}
    
    private boolean sameUnitAttachPos() {
    	boolean res = false;
        // Compares only the units of the two attach positions, not their values.
        JetUnitNumber ptY = (JetUnitNumber)getPropertyByName("BottomAttachPosY");
        JetUnitNumber pty = (JetUnitNumber)getPropertyByName("TopAttachPosY");
        if (ptY.getUnit() == pty.getUnit())
        	res = true;
        return res;
    }
	
	//Return the bounds in unit
	final public Rectangle getUnitBounds() {
		return new Rectangle(getX(), getY(), getWidth(), getHeight());
	}
	
	protected void readProperties(DataInput i, DSDataStreamable dsa) throws IOException, JRStopEngineException{
		super.readProperties(i, dsa);
        // Streams that don't report a version leave version at 0, which every check below treats
        // as the current format.
        if (i instanceof VersionControlable)
            version = ((VersionControlable)i).getVersion();
        
        // older streams always carry the start Y position
    	if (version <= 262160 && version !=0) {
        	startYPos = i.readInt();
    	} else { // otherwise only when flagged
    		if ((flag & 0x20) != 0)
    			startYPos = i.readInt();
    	}
    	// rescale values of older streams
    	if (version <131087 && version !=0)
    		startYPos = (int)Math.round(startYPos * 5760.0 / 65535.0); 
            
        // Flag bits: 1 x, 2 y, 4 width, 8 height, 0x10 component values, 0x20 start Y. A field
        // whose bit is clear keeps its constructor default.
        if ((flag & 1) != 0) {
        	x = i.readInt();
        	if (version <131087 && version !=0)
        		x = (int)Math.round(x * 5760.0 / 65535.0); 
        }
        if ((flag & 2) != 0) {
        	y = i.readInt();
        	if (version <131087 && version !=0) 
        		y = (int)Math.round(y * 5760.0 / 65535.0);
        }
        
        if ((flag & 4) != 0) {
        	changedWidth = i.readInt();
        	if (version <131087 && version !=0)  
        		changedWidth = (int)Math.round(changedWidth * 5760.0 / 65535.0); 
        }
        
        if ((flag & 8) != 0) {
        	changedHeight = i.readInt();
        	if (version <131087 && version !=0) 
        		changedHeight = (int)Math.round(changedHeight * 5760.0 / 65535.0);
        }
        
        // The anchor appears only in this version range, as a marker byte followed by the text
        // when the byte is 1; writeProperties never emits it.
        if (version >= 131092 && version <=262160) {
			int b = i.readByte();
			if (b == 1)
				anchor = i.readUTF();
		}
        
        if (version >=131099 || version ==0) {
			if ((flag & 0x10) != 0) {
				if (compLevelValues == null)
					compLevelValues = new Hashtable();
 				
				// Read entries are added to any table already present, so a name read twice keeps
				// the later value.
				short count = i.readShort();
				for (short j =0;j<count;j++) {
					String name = i.readUTF();
                    DbValue value = DSOtherField.readDbValue(i);
					compLevelValues.put(name, value);
				}
			}
        }
	}
	
	protected void writeProperties(DataOutput os) throws IOException{
		super.writeProperties(os);
		// The write conditions mirror the flag bits set in beforeWrite; if either side changes
		// alone, readProperties will misalign on the stream.
		if (startYPos != 0)
			os.writeInt(startYPos);
		if (x != -1)
			os.writeInt(x);
		if (y != -1)
			os.writeInt(y);
		if(changedWidth != -1)
			os.writeInt(changedWidth);
		if(changedHeight != -1)
			os.writeInt(changedHeight);
		// Enumeration order of a Hashtable is unspecified, but each entry is self-describing (name
		// then value), so the reader does not depend on it.
		if (compLevelValues != null && compLevelValues.size()>0) {
			os.writeShort((short)compLevelValues.size());
			Enumeration keys = compLevelValues.keys();
			while (keys.hasMoreElements()) {
				String name = (String) keys.nextElement();
				DbValue value = (DbValue) compLevelValues.get(name);
				os.writeUTF(name);
                DSOtherField.writeDbValue(os, value);
			}
		}

	}
	
	protected int	propLength(){
        // Runs the same default clearing as beforeWrite, so the length counts exactly the fields
        // that will be written.
        clearDefaultValues();
		int l = super.propLength();
		// Each int is 4 bytes, e.g. only x and y overridden adds 8 to the parent's length.
		if (startYPos != 0)
			l += 4;
		if(x != -1)
			l += 4;
		if(y != -1)
			l += 4;
		if(changedWidth != -1)
			l += 4;
		if(changedHeight != -1)
			l += 4;
		if (compLevelValues != null && compLevelValues.size()>0) {
			l += 2;
			Enumeration keys = compLevelValues.keys();
			while (keys.hasMoreElements()) {
				String name = (String) keys.nextElement();
				DbValue value = (DbValue) compLevelValues.get(name);
				// writeUTF emits a 2-byte length before the encoded name, hence the extra 2.
				l += 2 + JRObjectResult.UTFLength(name); // (len + name)
                l += DSOtherField.getDbValueLength(value);
			}
		}

		return l;
	}

    // No Need to write the default value
    private void clearDefaultValues() {
        // An override equal to the template's own value is reset to -1, so it is neither flagged
        // nor written; the -1 from the template helpers can never match because the override is
        // already known not to be -1.
        if (x != -1 && (x == templateX())) //has value is equal to template's parameter's value.
        	x = -1;
        if (y != -1 && (y == templateY())) //has value is equal to template's parameter's value.
        	y = -1;
        if (changedWidth != -1 && (changedWidth == templateWidth()))
        	changedWidth = -1;
        if (changedHeight != -1 && (changedHeight == templateHeight()))
        	changedHeight = -1;            
    }
    
    /**
     * Returns -1 when the template property is changed by reference, or the template has none
     * (a group's mark), so an override is never dropped as a default in that case.
     */
    private int templateX() {
        int res= - 1;
    	Propertiable px = template.getPropertyByName("X");
        if (px != null && !isChangeByF(px)) //No change by reference.
        	res = ((Integer)px.getObject()).intValue();
        return res;
    }

    private int templateWidth() {
        int res= - 1;
        Propertiable pw = template.getPropertyByName("Width");
        if (pw != null && !isChangeByF(pw)) //No change by reference.
        	res = ((Integer)pw.getObject()).intValue();
        return res;
    }
    
    private int templateHeight() {
        int res= - 1;
        Propertiable ph = template.getPropertyByName("Height");
        if (ph != null && !isChangeByF(ph)) //No change by reference.
        	res = ((Integer)ph.getObject()).intValue();
        return res;
    }
    
    private int templateY() {
        int res= - 1;
    	Propertiable py = template.getPropertyByName("Y");
        if (py != null && !isChangeByF(py)) //No change by reference.
        	res = ((Integer)py.getObject()).intValue();
        return res;
    }
   
	
	protected void 	beforeWrite(){
        clearDefaultValues();
		// The flag is cleared and rebuilt from the current fields, e.g. x and width overridden
		// with nothing else gives 1|4 = 5.
		flag &= 0;
		flag |= x != -1 ? 1 : 0x00;
		flag |= y != -1 ? 2 : 0x00;
		flag |= changedWidth != -1 ? 4 : 0x00;
		flag |= changedHeight != -1 ? 8 : 0x00;
		flag |= startYPos != 0? 0x20 : 0x00;
		flag|= (compLevelValues != null && compLevelValues.size()>0) ? 0x10 : 0x0000;
	}

	public Object clone() {
		return dup(new JRVisiableResult());
	}

	public JRVisiableResult dup(JRVisiableResult r) {
		// needAd and the inner-bounds cache are not copied, so the copy keeps its constructor's
		// needAd of true and builds its own cache.
		super.dup(r);
		r.x = x;
		r.y = y;
		r.changedWidth = changedWidth;	
		r.changedHeight = changedHeight;
		r.startYPos = startYPos;
  		r.startXPos=startXPos;
		r.anchor = anchor;
		if (compLevelValues != null)
			r.compLevelValues = (Hashtable) compLevelValues.clone();
		
		return r;
	}

	public void paint(Graphics g) {
	}

	public int getIncreasedHeight() {
		return 0;
	}

	public void setAnchor(String anchor) {
		this.anchor = anchor;
	}
	
	public String getAnchor() {
		return anchor;
	}
	
	public void setAd(boolean adV){
		needAd = adV;
	}
	
	public boolean isNeedAd(){
		return needAd;
	}

    public void addCompLevelValue(String name, DbValue value) {
    	if (compLevelValues == null)
    		compLevelValues = new Hashtable();
    	
    	// Put replaces any earlier value for the same name.
    	compLevelValues.put(name, value);
    }
    
    public Object getCompLevelValue(String name) {
    	if (compLevelValues == null)
    		return null;
    	
    	return compLevelValues.get(name);
    }
    
	public Propertiable getPropertyByName(String s, Record vm) {
        Propertiable res = null;
        
        // Whenever any component-level values exist, the property comes straight from the template
        // and vm is not used; otherwise the parent's lookup handles it.
        if (compLevelValues != null && compLevelValues.size()>0) {
            //Runtime parameter be modified
            Propertiable temp = template.getPropertyByName(s);
            // The template property is the fallback result, including when building the
            // replacement throws a non-interrupt exception.
            res = temp;
            if (temp != null  && temp.isSetRuntimeChgBy()) {
                String pn = temp.getRuntimeChangeBy().toString().toUpperCase();
                try {
                    if (compLevelValues.containsKey(pn)) {
                        DbValue value = (DbValue)this.getCompLevelValue(pn);
                 
                        res = initialProperty(s, pn, temp, value);

                        // For a format-driven FontSize the raw value is applied again, through
                        // setUnitValue when the property carries a unit so the unit text is kept.
                        if(res.isChagneByFmtt() && s.equalsIgnoreCase("FontSize")){
							// support unit for number format.
							if(res instanceof JetUnitNumber)
							{
								((JetUnitNumber)res).setUnitValue(value.toString());
							}
							else
							{
								res.set(value.toString());
							}
                        }  
                    }
                } catch (JRInterruptedException ex) {
                    if (JRLog.isError(2)) 
                        JRLog.error(2, "get JRInterruptedException ", ex);
                   // Interruption is rethrown so the engine can stop; all other failures are only
                   // logged.
                   throw ex;
                } catch (Exception ex) {
                    if (JRLog.isError(2)) 
                        JRLog.error(2, ex);
                }
            }
        } else {
            res = super.getPropertyByName(s, vm);
        }
		
		return res;
	}

	protected Propertiable initialProperty(String s, String pn, Propertiable temp, DbValue value) {
		Propertiable res;
        int ob_type = 0;
        boolean isString = false;
        if (temp instanceof PropertyValue){
            isString = true;
            ob_type = ((PropertyValue)temp).getPropType();
        }
        
        Propertiable comp = temp;
		boolean chaFrtt = temp.isChangeByOther();
		chaFrtt = temp.isChagneByFmtt();
		boolean chaReg = temp.isChangeByBL();
		temp.getRuntimeChangeBy();
		try {
			// A fresh instance of the template property's class keeps the template untouched; if
			// the no-arg constructor fails, the template itself is modified instead.
			res = (Propertiable) temp.getClass().newInstance();
		} catch (InstantiationException ex) {
			if (JRLog.isError(2)) 
				JRLog.error(2, ex);
			res = temp;
		} catch (IllegalAccessException ex) {
			if (JRLog.isError(2)) 
				JRLog.error(2, ex);
			res = temp;
		}
		if(res instanceof JetImgProperty){
			((JetImgProperty)res).setPath(((JetImgProperty)comp).getPath());
		}
        // A PropertyValue copy is given the template's property type, since the new instance
        // starts without it.
        if (isString){
            ((PropertyValue)res).resetPropertyType(ob_type);
        }
        
        if (value.isNull() && JRLog.isAd()) {
            JRLog.print("property "+s+", value "+ pn +" is null");
        }
        
        // if value is null and the property not the Format.
        if(value.isNull() && !s.equals("Format")){
        	// A null value falls back to the template's normal object, except for Format, which
        	// goes on to the branches below.
        	res.setObject(comp.getNormalObject());
        } else if (value instanceof DbBinary){
        	Image img = null;
        	byte[] buf = ((DbBinary) value).get();
        	if(buf != null){
				img = Toolkit.getDefaultToolkit().createImage(buf);
        	} 
        	// The MediaTracker wait blocks until the decoded image has loaded, so the property
        	// never holds a half-loaded image.
        	MediaTracker imgTracker = new MediaTracker(new Canvas());
        	imgTracker.addImage(img, 0);
        	try {
				imgTracker.waitForID(0);
			} catch (InterruptedException ex) {
				if (JRLog.isError(2)) 
					JRLog.error(2, ex);
			}
        	
        		res.setObject(img);
        } else if (s.equals("X") || s.equals("Y") || s.equals("Width") || s.equals("Height")) {
            // X, Y, Width and Height values are taken as inches and stored in units.
            double value1 = Double.valueOf(value.toString()).doubleValue();
			// Geometry values are read as inches and stored in units, e.g. "1.5" is set as the
			// text of convertInchToUnit(1.5).
			res.set(Integer.toString(Unit.convertInchToUnit(value1)));	
        } else if (value instanceof DbChar) {
			res.set(get((DbChar) value));
		} else if (s.equals("TopLine") ||
                   s.equals("BottomLine") ||
                   s.equals("LeftLine") ||
                   s.equals("RightLine")){
            res.setObject(new Integer(value.toString()));
        } else if (s.equals("BoundaryWidth") || s.equals("LineWidth")) {
            // This branch casts to DbDouble, so a value of another type fails here and the caller
            // keeps the template property.
            res.setObject(new Integer(Unit.convertInchToUnit(((DbDouble)value).doubleValue())));
        } else {
            res.set(value.toString());
        }

        // Records the new value as the change-by object and then repeats it on whichever marker
        // the template had: the format flag first, otherwise the BL flag.
        res.setChangeByObject(res.getObject());
		if(chaFrtt){
			res.setChangeByFmtt(res.getObject());
		} else if(chaReg){
			res.setChangeByBL(res.getObject());
		}
		 
		return res;
	}
	
	public Propertiable getPropertyByName(String s){
		// Routes through the two-argument lookup, so the X/Y/Width/Height getters also see
		// component-level replacements.
		return getPropertyByName(s, null);
	}

	public Hashtable getAllCompLevelValues() {
		if (compLevelValues != null)
			return (Hashtable)compLevelValues.clone();
		else 
			return null;		
	}

	public void setAllCompLevelValues(Hashtable ht) {
		// Stores the given table itself, not a copy, so later changes by the caller show up here
		// and in the next write.
		compLevelValues = ht;
	}

}
