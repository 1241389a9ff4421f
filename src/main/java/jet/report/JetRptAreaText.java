/*
 * A text field that holds child report objects and draws its property defaults from the map it
 * sits in. Children are kept in a Vector whose order is their z-order; add takes a child from its
 * old container before attaching it, and remove runs the child's beforeRemoved hook before
 * detaching it. When UseDefault is true, afterInit locks every property that
 * getUseDefaultCtrlPropNames returns. That list is derived from the property-group description,
 * which is built once and kept in a static cache shared by every instance.
 */
package jet.report;

import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import jet.controls.JetBoolean;
import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.datastream.DSTemplatible;
import jet.util.HashVector;

public class JetRptAreaText extends JetRptTextField implements JetContainable {
	/**
	 * Position in this Vector is z-order: index 0 is the first child, and add with -1 appends at
	 * the end.
	 */
	Vector children = new Vector();
	
	public Vector getChildren(){
		return children; 
	}
	public JetObject add(JetObject child){
		return add(child, -1);
	}
	/**
	 * The child is taken from any earlier parent first, so it belongs to one container at a time.
	 * insertElementAt shifts later children up one place and throws ArrayIndexOutOfBoundsException
	 * when zOrderIndex is greater than the current size.
	 */
	public JetObject add(JetObject child, int zOrderIndex){
		if(child.getParent() != null){
			child.getParent().remove(child);
		}
		if(zOrderIndex == -1){
			children.addElement(child);
		} else {
			children.insertElementAt(child, zOrderIndex);			
		}
		child.setParent(this);	
		return child;
	}
	public void broadcast(JetObject event_object, int event_id){
	}

	public void beforeRemoved() {
		// The base-class hook runs first, then each child's hook in z-order.
		super.beforeRemoved();
		for(int i = 0, size = children.size(); i < size; i++){
			((JetObject)children.elementAt(i)).beforeRemoved();
		}
	}
	
	public JetObject remove(JetObject child){
		// A child not held here is returned unchanged, and its parent is left as it is.
		if(children.contains(child)){
			child.beforeRemoved();
			child.setParent(null);
			children.removeElement(child);
		}
		return child;
	}

	
	public String getInstancePrefix() {
		return "AreaText";
	}
	
	public JetRptAreaText(){
		this.setObjectType(0x60129);
		autoConnector = new JetBoolean(this, "AutoConnector");
		useDefault = new JetBoolean(this, "UseDefault");
		
		// UseDefault is locked against changes by BL, by Fmtt and by others, so it can be set only
		// directly.
		useDefault.setCanChangeByBL(false);
		useDefault.setCanChangeByFmtt(false);
		useDefault.setCanChangeByOthers(false);
		
		this.text.setEditFlag(0);
	}
	
	public DSTemplatible getBasedMapTextField(){
		DSTemplatible mapTextField = null;
		// The map is looked for two levels up, at the parent's parent. The first
		// JetRptMapTextField among that map's children is returned; if there is none, or the
		// grandparent is not a JetRptMap, the result is null.
		JetObject mapObj = (JetObject) ((JetObject)this.getParent()).getParent();
		if(mapObj instanceof JetRptMap){
			Vector chd = mapObj.getChildren();		
			for(int i = 0; i < chd.size(); i++){
				if(chd.elementAt(i) instanceof JetRptMapTextField){
					mapTextField = (JetRptMapTextField)chd.elementAt(i);
					break;
				}
			}
		}
		return mapTextField;
	}
	
	public Hashtable getDefaultProperties(){
		Hashtable props = null;
		DSTemplatible mtxtf = getBasedMapTextField();
		if(mtxtf == null)
			return null;
		props = ((JetRptMapTextField)mtxtf).getAreaTextDefSettings();
		return props;
	}
	
	private JetBoolean autoConnector;
	private JetBoolean useDefault;
	
	public void afterInit(){
		super.afterInit();
		// bAfterInited makes the property locking run only once, even if afterInit is called
		// again.
		if(!this.bAfterInited){
			this.forbidenEditFlagOnProps();
			this.bAfterInited = true;
		}
	}
	
	public void forbidenEditFlagOnProps(){
		if(!useDefault.booleanValue())
			return;
		List toForbidenPropNames = JetRptAreaText.getUseDefaultCtrlPropNames();
		for(String propName : (List<String>)toForbidenPropNames){
			this.nameToProperty(propName).setEditFlag(0);
		}
	}
		

	/**
	 * 获取useDefault为true时，被控制的properties
	 */
	public static List getUseDefaultCtrlPropNames(){
		// When the cache is empty, a throwaway editable instance fills it and is then destroyed.
		// Names are then collected from every group except General, skipping keys in
		// JetRptMapTextField.unDefPropKeys, and sorted. For example, the Others group adds
		// Invisible and AutoConnector unless either key is in that set.
		List propNames = new Vector();
		if(propGrpsDescCache == null){
			JetRptAreaText template = new JetRptAreaText();
			template.setEditable();
			template.getPropGrpsDescDirectly();	//触发相应的静态变量的实例化
			template.fullDestory();
		}
		
		for(int i = 0; i < propGrpsDescCache.size(); i++){
			String grpName = (String)propGrpsDescCache.get(i);
			if(grpName.equals("General"))
				continue;
			List propNamesCache = (List)propGrpsDescCache.get(grpName);
			
			for(int j = 0; j < propNamesCache.size(); j++){
				String propName = (String)propNamesCache.get(j);
				if(JetRptMapTextField.unDefPropKeys.contains(propName))
					continue;
				propNames.add(propName);
			}
		}
		Collections.sort(propNames);
		return propNames;
	}

	private static HashVector propGrpsDescCache = null;
	public HashVector getPropGrpsDesc(){
		return this.getPropGrpsDescDirectly();
	}
	
	public HashVector getPropGrpsDescDirectly(){
		// Non-editable instances get null. The first editable call shapes the shared description:
		// it drops TransWhileToHtml and the CSS, Excel and TOC groups, cuts Others down to two
		// names, removes and re-puts Accessibility, and adds a General group that holds only
		// UseDefault.
		if(this.bEditable){
			if(propGrpsDescCache != null)
				return propGrpsDescCache;
			propGrpsDescCache = this.duplicatePropGrpsDesc(super.getPropGrpsDescDirectly());
			if(propGrpsDescCache == null)
				propGrpsDescCache = new HashVector();
			List textFormatGrpCache = (List)propGrpsDescCache.get("TextFormat");
			if(textFormatGrpCache != null)
				textFormatGrpCache.remove("TransWhileToHtml");
			propGrpsDescCache.remove("CSS");
			propGrpsDescCache.remove("Excel");
			propGrpsDescCache.remove("TOC");
			List othersPropsGrp = (List)propGrpsDescCache.get("Others");
			othersPropsGrp.clear();
			othersPropsGrp.add("Invisible");
			othersPropsGrp.add("AutoConnector");
			String grpname = "Accessibility";
			List accessibility = (List)propGrpsDescCache.get(grpname);
			propGrpsDescCache.remove(grpname);
			propGrpsDescCache.put(grpname, accessibility);
			grpname = "General";
			List vec = new Vector(1);
			vec.add("UseDefault");
			propGrpsDescCache.put(grpname, vec);
			return propGrpsDescCache;
		}
		return null;
	}        
	
	private static HashMap indecialMapCache = null;
	public HashMap getIndecialMap(){
		if(indecialMapCache != null)
			return indecialMapCache;
		// Double-checked on the class lock so the map is built once. The two new names follow the
		// inherited entries: with 40 inherited, AutoConnector gets 40 and UseDefault gets 41.
		synchronized(this.getClass()){
			if(indecialMapCache != null)
				return indecialMapCache;
			HashMap indecialMap = new HashMap();
			HashMap superIndecialMap = super.getIndecialMap();
			indecialMap.putAll(superIndecialMap);
			int initSize = superIndecialMap.size();
			indecialMap.put("AutoConnector", new Integer(initSize++));
			indecialMap.put("UseDefault", new Integer(initSize++));
			
			indecialMapCache = indecialMap;
			return indecialMapCache;
		}
	}	
}
