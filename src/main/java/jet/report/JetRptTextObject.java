/*
 * Defines a rich-text report container with an RTF file path, an auto-fit switch and an RTF
 * property. The constructor sets the object type, the RTF property and the text style, then
 * default geometry and border values. afterInit records the data source of the enclosing report
 * panel. Only report fields are accepted as children, and the property index map and group
 * description are cached statically.
 */
package jet.report;

import java.awt.Color;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import jet.JResource;
import jet.controls.JetBoolean;
import jet.controls.JetObject;
import jet.controls.JetString;
import jet.util.HashVector;

public class JetRptTextObject  extends JetRptDataContainer {
	//====== properties =============
 public JetString rtfFile; //原来形式的文件路径
 public JetBoolean autoFit;  //是否自适应宽度和高度
 public JetRTFProperty rtfProp;
 JetRptDataSource dataSource;
 
	public JetRptTextObject() {
		setObjectType(36);
		
		initRtfProperty();
		initDefaults();
	}
	
	public void afterInit()   {
		super.afterInit();
		// The nearest report panel above, also when the root is a report set.
		JetRptReportPanel rptpanel  = JetRptReportPanel.getReportPanel(this);
		dataSource = rptpanel.getDataSource();		
	}
	
	/**
	 * Any control that is not a JetRptField is rejected with null and not added; fields first pass
	 * through removeJetObjectProp, which does nothing here, and then through the superclass add.
	 */
	public JetObject add(JetObject control) {
		if(control instanceof JetRptField){
			JetRptField field = (JetRptField)control;		
			removeJetObjectProp(field); 	
			return super.add(control);
		}
		return null;
	} 
	
	
	public void removeJetObjectProp(JetRptField obj) {
	}
	

	public String getInstancePrefix() {
		return "Text";

	}
	public String getPrefix() {

		return JResource.getMessage( "Text");

	}

	 private static HashMap indecialMapCache=null;
	 /**
	  * Lazily builds, under a class lock, the superclass index map extended with RTFFile, AutoFit
	  * and RTFProperty, numbered from the superclass size onward and shared by all instances.
	  */
	 public HashMap getIndecialMap() {
	  if(indecialMapCache==null){
	   synchronized(getClass()){
	    if(indecialMapCache==null){
	     HashMap m=new HashMap();
	     HashMap superMap=super.getIndecialMap();
	     m.putAll(superMap);
	     int i=superMap.size();
	     m.put("RTFFile",i++);
	     m.put("AutoFit",i++);
	     m.put("RTFProperty",i++);
	     indecialMapCache=m;
	    }
	   }
	  }
	  return indecialMapCache;
	 }
	 
	 private void initRtfProperty() {
		 rtfProp = new JetRTFProperty(this, "RTFProperty");
			//设置列表
			style.setDefault(TEXT_STL);

			// TEXT_STL becomes the default and goes first in the style list when missing.
			if(style.getList() == null) {
				Vector v = new Vector();
				v.add(TEXT_STL);
				style.setList(v);
			} else {
				if(!style.getList().contains(TEXT_STL)) {
					style.getList().insertElementAt(TEXT_STL, 0);	
				}
			}		 
	 }
	 
	 private void initDefaults() {
		 rtfFile = new JetString(this, "RTFFile");
		 autoFit = new JetBoolean(this, "AutoFit");
			//设置默认值
			borderColor.set(Color.black);
			top.set(new Integer(0));
			bottom.set(new Integer(0));
			left.set(new Integer(0));
			right.set(new Integer(0));
		    width.setUnitValue(convertSize(300));
	        height.setUnitValue(convertSize(150));
			drawShadow.set(false);
			shadowColor.set(Color.black);
			borderWidth.setInt(JetRptLineWidth.ONE_POINT);	 		 
	 }
	 
	   private static HashVector propGrpsDescCache=null;
	    public HashVector getPropGrpsDesc() {
	        // Returns null for non-editable objects; editable ones get the superclass groups with
	        // AutoFit appended to Others, built once and cached statically.
	        if(bEditable){
	        	if(propGrpsDescCache!=null) return propGrpsDescCache;
	                
	        	propGrpsDescCache=super.getPropGrpsDesc();
	        	propGrpsDescCache=duplicatePropGrpsDesc(propGrpsDescCache);
	        	
	        	if(propGrpsDescCache==null){
	        		propGrpsDescCache=new HashVector();
	        	}
	        	
	            String key="Others";
	            List others=(List)propGrpsDescCache.get(key);
	            others.add("AutoFit");
	            
	            return propGrpsDescCache;
	        }else{
	        	return null;
	        } 
	        
	    }	 
	
}
