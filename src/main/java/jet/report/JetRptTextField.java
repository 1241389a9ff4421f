/*
 * Defines a label-like report field that holds text, a qualified name, a binding reference, sort
 * and filter switches, a bound-column choice and filter options. The constructor builds these
 * properties, makes the label style the default and sets the object type. afterInit stores the
 * object's qualified name into qualifyName before running the superclass step. The property index
 * map and property-group description are computed once and shared through static caches.
 */
package jet.report;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import jet.JResource;
import jet.controls.JetBoolean;
import jet.controls.JetMultiValue;
import jet.controls.JetProperty;
import jet.controls.JetReference;
import jet.controls.JetString;
import jet.controls.JetStringList;
import jet.util.HashVector;

/**
 *包含数据格式，钻取信息的对象
 */
public class JetRptTextField extends JetRptField {
	public JetString text;
	public JetString qualifyName;
	public JetReference bind;
	public JetBoolean sortable;
	public JetBoolean filterable;
 	public JetStringList bindColumn;
	public JetMultiValue filterOptions;
	protected JetBoolean isMVSpecial;
	
	public JetRptTextField() {
		initLabelProps();
		initText();
		setObjectType(257);
	}

	public String getInstancePrefix() {
		return "Label";
	}
	
	public String getPrefix() {
		return JResource.getMessage( "Label");
		
	}
		public void afterInit()   {
			// Runs before super.afterInit, so the value is already in place during the superclass
			// step.
			qualifyName.set(getQualifyName());
			super.afterInit();
		}

	
	private static HashMap indecialMapCache=null;
	/**
	 * Same lazy, class-locked cache pattern; the eight names added here are numbered upward from
	 * the superclass map size in the order listed.
	 */
	public HashMap getIndecialMap() {
		if(indecialMapCache==null){
			synchronized(getClass()){
				if(indecialMapCache==null){
					HashMap m=new HashMap();
					HashMap superMap=super.getIndecialMap();
					m.putAll(superMap);
					int i=superMap.size();
					m.put("QualifyName",i++);
					m.put("Bind",i++);
					m.put("Sortable",i++);
					m.put("Filterable",i++);						
					m.put("BindColumn",i++);						
					m.put("FilterOptions",i++);						
					m.put("Text",i++);
					m.put("IsMVSpecial",i++);
					indecialMapCache=m;
				}																											
			}
		}
		return indecialMapCache;
	}

	//============================
	private void initLabelProps() {
		qualifyName = new JetString(this, "QualifyName");
		bind = new JetReference(this, "Bind");
		sortable = new JetBoolean(this, "Sortable", false);
		filterable = new JetBoolean(this, "Filterable", false);
		bindColumn = new JetStringList(this,"BindColumn");
		filterOptions = new JetMultiValue(this,"FilterOptions");

		//设置列表
		style.setDefault(LABEL_STL);

		// LABEL_STL is made the default and is placed first in the style list if absent, creating
		// the list when there is none.
		if(style.getList() == null) {
			Vector v = new Vector();
			v.add(LABEL_STL);
			style.setList(v);
		} else {
			if(!style.getList().contains(LABEL_STL)) {
				style.getList().insertElementAt(LABEL_STL, 0);	
			}
		}	
		// BindColumn starts with an empty choice list under a choice editor, so it offers no
		// columns until a list is set.
		bindColumn.setList(new Vector());			
		bindColumn.setEditorType(JetProperty.CHOICE_EDITOR);

		//功能屏蔽 开始

		bindColumn.setCanChangeByOthers(false);
		//功能屏蔽 结束

		//set default filter options
		filterOptions.addItem(0,true);
		filterOptions.addItem(2,true);
		filterOptions.addItem(3,true);
		filterOptions.addItem(1,true);
		filterOptions.addItem(4,true);

		//功能屏蔽 开始
		filterOptions.setCanChangeByOthers(false);
		//功能屏蔽 结束	
		
		//增加文本字段,缺省属性
		isMVSpecial = new JetBoolean(this, "IsMVSpecial",false);
		// IsMVSpecial is locked against BL, Fmtt and other modules alike.
		isMVSpecial.setCanChangeByBL(false);
		isMVSpecial.setCanChangeByFmtt(false);
		
		//功能屏蔽 开始
		isMVSpecial.setCanChangeByOthers(false);
		//功能屏蔽 结束	
	}

	private void initText() {
		text = new JetString(this, "Text");
	}
	
   private static HashVector propGrpsDescCache=null;
	/**
	 * Returns null when not editable; otherwise it builds once and caches. Others gains the
	 * filter, sort and bind-column properties, and a new TOC group holds the two anchor
	 * properties. TextFormat drops Format, starts with Text and is re-inserted at position 0, and
	 * Accessibility is removed and put back.
	 */
	public HashVector getPropGrpsDescDirectly(){
        if(bEditable){
        	if(propGrpsDescCache!=null) return propGrpsDescCache;
             
        	propGrpsDescCache=super.getPropGrpsDescDirectly();
        	propGrpsDescCache=duplicatePropGrpsDesc(propGrpsDescCache);
        	
        	if(propGrpsDescCache==null){
        		propGrpsDescCache=new HashVector();
        	}
        	List l;
        	l=(List)propGrpsDescCache.get("Others");
        	l.add("FilterOptions");
        	l.add("Sortable");
        	l.add("Filterable");
        	l.add("BindColumn");

        	    List styleG= new Vector(2);

        		styleG.add("TOCAnchor");
                styleG.add("AnchorDispValue");
        		       		
        		String key = "TOC";
        		propGrpsDescCache.put(key,styleG);
                        		
        		key = "TextFormat";
        		List prostyle=(List)propGrpsDescCache.get(key);
        		prostyle.remove("Format");
        		prostyle.add(0,"Text");
        		propGrpsDescCache.remove(key);
        		propGrpsDescCache.putAt(key,prostyle,0);
        		
        		key = "Accessibility";
        		prostyle=(List)propGrpsDescCache.get(key);
        		propGrpsDescCache.remove(key);
        		propGrpsDescCache.put(key,prostyle);
            return propGrpsDescCache;
        }else{
        	return null;
        } 
        
    }	
}
