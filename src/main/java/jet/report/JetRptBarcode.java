/*
 * A report field that draws a barcode. Its settings are held as named report properties with
 * defaults from initProperties. The second constructor fills those properties from a
 * BarcodeConstraints record and keeps the record. getPreferredSize copies the current property
 * values, font and colors back into a BarcodeConstraints object and asks it for the size. The
 * property index map and the property-group description are built once per class and kept in
 * static caches.
 */
package jet.report;

import barcode.linearBarcode.BarcodeConstraints;

import java.awt.Dimension;
import java.awt.Font;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import jet.JResource;
import jet.controls.JetBoolean;
import jet.controls.JetColumnName;
import jet.controls.JetEnumeration;
import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.controls.JetString;
import jet.util.FontSets;
import jet.util.HashVector;

public class JetRptBarcode extends JetRptDBField {
	
	public JetNumber barheight;
	public JetEnumeration bar128;
	public JetNumber narrowwidth;
	public JetBoolean hrdisplay;
	public JetString message;
	public JetNumber ratio;
	public JetBoolean checkenable;
	public JetNumber quietzone;
	public JetEnumeration symbology;
	public JetString supplement;	//补充条码
	public JetEnumeration scalemode;
	public JetString displayNull;
	/**
	 * Parameter is indexed in getIndecialMap but does not appear in the Barcode property group.
	 */
	public JetColumnName param;
	public JetBoolean paramdatasource;
	public JetNumber orientation;
	public JetBoolean useDefaultMessage;
	
	/**
	 * Replaced by the record given to the second constructor, and overwritten field by field on
	 * each getPreferredSize call.
	 */
	private BarcodeConstraints constraints = new BarcodeConstraints();
	
	public JetRptBarcode(){
		// initProperties must run first so the field references exist. This class declares its own
		// displayNull, which hides the inherited one; super.displayNull locks the base-class
		// property, not the barcode's.
		initProperties();
		this.setObjectType(264);
		this.suppressedIfNull.setEditFlag(0);
		super.displayNull.setEditFlag(0);
		this.wordWrap.setEditFlag(0);
		this.columnName.setEditFlag(0);
		this.autoFit.setEditFlag(0);
		this.maxWidth.setEditFlag(0);
		this.format.set("");
	}
	
	public JetRptBarcode(JetObject defaultObject, BarcodeConstraints record){
		this();
		// Values from defaultObject are copied first, then the record's barcode settings overwrite
		// them. Bar128Type stays editable only when the record's symbology is 5, the same value
		// initProperties sets as the default.
		this.copyProperties(this, defaultObject);
		bar128.set(new Integer(record.getBar128Type()));
		checkenable.set(record.getBarCheckEnable());
		narrowwidth.set(record.getBarNarrowWidth());
		message.set(record.getBarMessage());
		quietzone.set(record.getBarQuietZone());
		ratio.set(record.getBarRatio());
		scalemode.set(new Integer(record.getBarScaleMode()));
		supplement.set(record.getBarSupplement());
		symbology.set(new Integer(record.getBarSymbology()));
		if(record.getBarSymbology() != 5)
			bar128.setEditFlag(0);
		barheight.set(record.getBarHeight());
		hrdisplay.set(record.getBarHRDisplay());
		orientation.set(record.getBarOrientation());
		this.constraints = record;
		// A barcode built from a parameter field is marked as taking its data from a parameter.
		if(defaultObject instanceof JetRptParameterField)
			paramdatasource.set(true);
	}
	
	public Dimension getPreferredSize(){
		String font = this.getProperty("FontFace").toString();
		// The style flags are OR-ed together: Bold and Italic together give Font.BOLD |
		// Font.ITALIC, which is 3.
		int style = 0;
		if(((JetBoolean)this.getProperty("Bold")).get())
			style = Font.BOLD;
		if(((JetBoolean)this.getProperty("Italic")).get())
			style |= Font.ITALIC;
		int size = ((JetNumber)this.getProperty("FontSize")).get();
		if(constraints == null){
			constraints = new BarcodeConstraints();
			constraints.setBarScaleMode(2);
		}
		constraints.setBarHRFont(FontSets.getFont(font, style, size));
		constraints.setBar128Type(bar128.intValue());
		constraints.setBarCheckEnable(checkenable.get());
		// The short casts keep only the low 16 bits, so a value of 40000 becomes -25536.
		constraints.setBarNarrowWidth((short)narrowwidth.get());
		constraints.setBarMessage(message.get());
		constraints.setBarQuietZone((short)quietzone.get());
		constraints.setBarRatio(ratio.get());
		constraints.setBarScaleMode(scalemode.intValue());
		constraints.setBarSupplement(supplement.get());
		constraints.setBarSymbology(symbology.intValue());
		constraints.setBarHeight((short)barheight.get());
		constraints.setBarHRDisplay(hrdisplay.get());
		constraints.setBackground(backColor.get());
		constraints.setForeground(super.getForeColor());
		constraints.setBarOrientation(orientation.get());
		return constraints.getPreferredSize();
	}
	
	public String getInstancePrefix(){
		return "Barcode";
	}
	
	public String getPrefix(){
		return JResource.getMessage("Barcode");
	}
	
	public boolean isParamDataSource(){
		return paramdatasource.get();
	}
	
	private void initProperties(){
		barheight = new JetNumber(this, "BarHeight", 50);
		bar128 = new JetEnumeration(this, "Bar128Type", 10);
		narrowwidth = new JetNumber(this, "NarrowWidth");
		hrdisplay = new JetBoolean(this, "HRDisplay", true);
		message = new JetString(this, "Message", "");
		ratio = new JetNumber(this, "Ratio", 2);
		checkenable = new JetBoolean(this, "CheckEnable", true);
		quietzone = new JetNumber(this, "QuietZone");
		symbology = new JetEnumeration(this, "Symbology", 92);
		supplement = new JetString(this, "Supplement", "");
		scalemode = new JetEnumeration(this, "ScaleMode", 11);
		param = new JetColumnName(this, "Parameter");
		paramdatasource = new JetBoolean(this, "ParamDataSource", false);
		orientation = new JetNumber(this, "Orientation", 0);
		useDefaultMessage = new JetBoolean(this, "UseDefaultMessage", false);
		displayNull = new JetString(this, "DisplayNull");
		
		// These set calls override values passed to the constructors above: CheckEnable ends up
		// false although it was created with true.
		displayNull.set("invalide");
		scalemode.set(new Integer(2));
		checkenable.set(false);
		symbology.set(new Integer(5));
		bar128.set(new Integer(3));
	}

	private static HashMap indecialMapCache = null;
	public HashMap getIndecialMap(){
		if(indecialMapCache != null)
			return indecialMapCache;
		// Double-checked on the class lock. Fifteen names follow the inherited entries in this
		// order: with n inherited, Symbology gets n and Parameter gets n + 14.
		synchronized(this.getClass()){
			if(indecialMapCache != null)
				return indecialMapCache;
			final HashMap indecialParams = new HashMap();
			final HashMap superMap = super.getIndecialMap();
			indecialParams.putAll(superMap);
			//添加属性所在位置
			int currentIndex = superMap.size();
			indecialParams.put("Symbology", currentIndex++);
			indecialParams.put("ParamDataSource", currentIndex++);
			indecialParams.put("NarrowWidth", currentIndex++);
			indecialParams.put("CheckEnable", currentIndex++);
			indecialParams.put("Message", currentIndex++);
			indecialParams.put("UseDefaultMessage", currentIndex++);
			indecialParams.put("Supplement", currentIndex++);
			indecialParams.put("QuietZone", currentIndex++);
			indecialParams.put("Orientation", currentIndex++);
			indecialParams.put("Ratio", currentIndex++);
			indecialParams.put("ScaleMode", currentIndex++);
			indecialParams.put("Bar128Type", currentIndex++);
			indecialParams.put("HRDisplay", currentIndex++);
			indecialParams.put("BarHeight", currentIndex++);
			indecialParams.put("Parameter", currentIndex++);
			indecialMapCache = indecialParams;
			return indecialMapCache;				
		}
	}   

	private static HashVector propGrpsDescCache = null;
	public HashVector getPropGrpsDesc(){
		return this.getPropGrpsDescDirectly();
	}
	
	public HashVector getPropGrpsDescDirectly(){
		// Non-editable instances get null. The first editable call adds a Barcode group of
		// thirteen names, removes Format from the inherited TextFormat group, and removes and
		// re-puts Accessibility. ParamDataSource and Parameter are left out of the Barcode group.
		if(!this.bEditable)
			return null;
		if(propGrpsDescCache != null)
			return propGrpsDescCache;
		propGrpsDescCache = this.duplicatePropGrpsDesc(super.getPropGrpsDescDirectly());	
		if(propGrpsDescCache == null)
			propGrpsDescCache = new HashVector();
		String barGrpName = "Barcode";
		List barGrp = new Vector(13);
		barGrp.add("BarHeight");
		barGrp.add("NarrowWidth");
		barGrp.add("HRDisplay");
		barGrp.add("Supplement");
		barGrp.add("Orientation");
		barGrp.add("ScaleMode");
		barGrp.add("Message");
		barGrp.add("UseDefaultMessage");
		barGrp.add("Ratio");
		barGrp.add("CheckEnable");
		barGrp.add("QuietZone");
		barGrp.add("Symbology");
		barGrp.add("Bar128Type");
		propGrpsDescCache.put(barGrpName, barGrp);
		List tmpList = (List)propGrpsDescCache.get("TextFormat");
		tmpList.remove("Format");
		String grpname = "Accessibility";
		List props = (List)propGrpsDescCache.get(grpname);
		propGrpsDescCache.remove(grpname);
		propGrpsDescCache.put(grpname, props);
		return propGrpsDescCache;
	}        
}
