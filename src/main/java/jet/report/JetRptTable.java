/*
 * Models a report table whose children are column objects. Its properties cover border display,
 * the attached top and bottom sections, a style-group pattern, shown columns and column widths.
 * The constructor builds the properties and two body objects. afterInit sizes the table to its
 * report page, locks most properties, and hands the body objects to the sections referenced by
 * topAttach and bottomAttach; setParent pulls them back out of those sections. adjustSize spreads
 * the columns, and the templates they refer to, evenly along the table, while the property index
 * map and property-group description are built once and shared through static caches.
 */
package jet.report;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import jet.JResource;
import jet.controls.JetBoolean;
import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.controls.JetQualifyReference;
import jet.controls.JetString;
import jet.controls.JetStringList;
import jet.universe.JetUUniverse;
import jet.util.HashVector;

public class JetRptTable extends JetRptDataContainer {
	//边框属性
	public JetBoolean showBorder;
	/**
	 * Section that receives topBodyObject in attachBodyObjects; set through attach, and
	 * bottomAttach below plays the same role for bottomBodyObject.
	 */
	public JetQualifyReference topAttach;
	public JetQualifyReference bottomAttach;
	//款式属性
	public JetStringList pattern;
	public JetString showCols;
	public JetString colWidths;

	/*该报表附加的顶部和尾部对象*/
	private JetRptBodyObject topBodyObject;
	private JetRptBodyObject bottomBodyObject;

	public JetRptTable() {
		initPatternProps();
		initBorderProps();
		topBodyObject = new JetRptBodyObject(this);
		bottomBodyObject = new JetRptBodyObject(this);
		setObjectType(16385);
	}

	/**
	 * Only records the two sections, and only when bEditable; the body objects are not placed into
	 * them until attachBodyObjects runs from afterInit.
	 */
	public void attach(JetRptSection top, JetRptSection bottom) {
		if (bEditable) {
			topAttach.setObject(top);
			bottomAttach.setObject(bottom);
		}
	}

	/**
	 * Compares by identity while scanning from the last child back, so it returns the position of
	 * that exact object, or -1 when it is absent or there are no children.
	 */
	public int indexOf(JetRptColumn col) {
		Vector childs = this.getChildren();
		if(childs != null) {
			for(int i=childs.size()-1; i>=0; i--) {
				if(col == (JetRptColumn)childs.elementAt(i)) {
					return i;
				}
			}
		}

		return -1;
	}
	
	/**
	 * A column that is not a child resolves to -1, which the index overload rejects, so the call
	 * returns false and nothing moves.
	 */
	public boolean changeColumnOrder(JetRptColumn src, JetRptColumn dest) {
		return this.changeColumnOrder(this.indexOf(src), this.indexOf(dest));
	}
	
	/**
	 * Swaps two positions rather than moving one column: with children A, B, C, calling (0, 2)
	 * gives C, B, A. It returns false for any index outside the child list or for equal indices,
	 * leaving the order unchanged.
	 */
	public boolean changeColumnOrder(int srcIdx, int destIdx) {
		Vector childs = this.getChildren();
		int allSize = childs == null ? 0 : childs.size();
		if(srcIdx < 0 || destIdx < 0 || srcIdx >= allSize || destIdx >= allSize || srcIdx == destIdx) {
			return false;
		}
		
		JetRptColumn srcCol = this.getColumn(srcIdx);
		JetRptColumn destCol = this.getColumn(destIdx);
		
		childs.setElementAt(destCol, srcIdx);
		childs.setElementAt(srcCol, destIdx);
		
		return true;
	}
	
	/**
	 * Returns null instead of throwing for an index outside 0..size-1 or when there are no
	 * children.
	 */
	public JetRptColumn getColumn(int index) {
		Vector childs = this.getChildren();
		if(childs != null && index >= 0 && index< childs.size()) {
			return (JetRptColumn)childs.elementAt(index);
		} 
		return null;
	}
	public String getInstancePrefix() {

		return "Table";
	}

	public String getPrefix() {
		return JResource.getMessage( "Table");

	}
	public void afterInit() {
		super.afterInit();
		// Any exception while sizing is ignored, so the property locking and body-object
		// attachment below still run.
		try {
			JetContainable p = getParent();
			// A table on a report panel spans the whole page in its main direction: the page
			// height when the panel prints horizontally, otherwise the page width.
			if (p instanceof JetRptReportPanel) {
				JetRptReportPanel repo = (JetRptReportPanel) p;
				if (repo.horizontal.get()) {
					//横向打印的，表对象设置其高度
					height.setUnitValue(repo.getPage().getUnitPageHeight());
				} else {
					width.setUnitValue(repo.getPage().getUnitPageWidth());
				}
			}
		} catch (Exception e) {
		}

		//功能屏蔽 开始
		Enumeration props = getProperties().elements();
		// Every property is locked against changes from other modules first; the two unlock lines
		// after the loop must come later, or the loop would lock them again.
		while(props.hasMoreElements()){
			JetProperty prop = (JetProperty)props.nextElement();
			prop.setCanChangeByOthers(false);
		}
		
		//表格的列定义和列宽,这两个属性比较特殊,可以被其它模块改变
		showCols.setCanChangeByOthers(true);
		colWidths.setCanChangeByOthers(true);
		//功能屏蔽 结束 
		
		//初始化附加对象
		attachBodyObjects();
	}
	
	public JetRptBodyObject getTopBodyObject() {
		return topBodyObject;
	}

	public JetRptBodyObject getBottomBodyObject() {
		return bottomBodyObject;
	}
	
	public void setParent(JetContainable p) {

		// Body objects are only moved when the table already had a parent and both attach sections
		// are set: moving to a new parent or clearing the parent detaches them from their sections.
		if (getParent() != null && bottomAttach.getObject() != null && topAttach.getObject() != null)
			detachBodyObjects();
		super.setParent(p);

	}
	
	/**
	 * 为了让form和横向显示的report中也能正常的调整表格列宽
	 * 
	 */
	public void adjustSize() {
		// Does nothing unless the table is editable and has at least one child.
		if(bEditable) {
			Vector childs = this.getChildren();
			if(childs != null && childs.size() > 0) {
				int cnt = childs.size();
				int total = 0;
				boolean isHorizontal = false;
				
				// The length to divide is the table height on a horizontal report panel and its
				// width otherwise, falling back to the page size when the stored value is 0;
				// outside a report panel the width is used as it is.
				JetContainable container = this.getParent();
				if(container instanceof JetRptReportPanel) {
					JetRptReportPanel repo = (JetRptReportPanel)container;
					isHorizontal = repo.horizontal.get();
					if(isHorizontal) {
						total = height.get();
						if(total == 0)
							total = repo.getPage().getPageHeight();
					} else {
						total = width.get();
						if(total == 0)
							total = repo.getPage().getPageWidth();
					} 
				} else {
					total = this.width.get();
				} 
				
				// Integer division leaves the remainder to the last column: a total of 100 over 3
				// columns gives unit 33 and lastUnit 34, with columns starting at 0, 33 and 66.
				int unit = total / cnt,
				    lastUnit = total - unit * (cnt - 1);
				JetRptColumn col;
				int innerSize = unit - 2 * JetRptColumn.PADDING;
				// When padding on both sides would leave no positive room, templates take the full
				// unit instead.
				int innerUnit = innerSize > 0 ? innerSize : unit;
				
				//设置为平均列款
				JRObjectTemplate template, parent;
				for(int i = 0; i < cnt; i++) {
					col = (JetRptColumn)childs.elementAt(i);
					JetObject[] objs = col.refers.get();
					if(isHorizontal) {
						col.height.set(i != cnt - 1 ? unit : lastUnit);
						col.y.set(unit * i);
					} else {
						col.width.set(i != cnt - 1 ? unit : lastUnit);
						col.x.set(unit * i);
					} 
					// Each template the column refers to is placed inside the column's slot, inset
					// by PADDING, and stretched across its parent's other dimension less padding
					// on both sides; each template's parent is cast to JRObjectTemplate.
					for(int j = 0; j < objs.length; j++) {
						template = (JRObjectTemplate)objs[j];
						parent = (JRObjectTemplate)template.getParent();
						
						if(isHorizontal) {
							template.height.set(innerUnit);
							template.y.set(unit * i + JetRptColumn.PADDING);
							template.x.set(JetRptColumn.PADDING);
							template.width.set(parent.width.get() - 2 * JetRptColumn.PADDING);	
						} else {
							template.width.set(innerUnit);
							template.x.set(unit * i + JetRptColumn.PADDING);
							template.y.set(JetRptColumn.PADDING);
							template.height.set(parent.height.get() - 2 * JetRptColumn.PADDING);
						} 
					}
				}
			}
		}
	}

	/*查找对象的父对象，如果有，则删除对象*/
	private void detachBodyObjects() {
		// Each body object is removed through the section that currently holds it; a body object
		// without a parent is skipped.
		if (bottomBodyObject != null && bottomBodyObject.getParent() != null)
			((JetRptSection) bottomBodyObject.getParent()).removeBottomBodyObject(bottomBodyObject);

		if (topBodyObject != null && topBodyObject.getParent() != null)
			((JetRptSection) topBodyObject.getParent()).removeTopBodyObject(topBodyObject);
	}

	/*查找报表中对应的分区，添加进头尾对象*/
	private void attachBodyObjects() {
		// A section left unset in its reference is skipped, so a table can place only a top or
		// only a bottom body object.
		JetRptSection bottom = (JetRptSection) bottomAttach.getObject();
		if (bottom != null)
			bottom.addBottomBodyObject(getBottomBodyObject());

		JetRptSection top = (JetRptSection) topAttach.getObject();
		if (top != null)
			top.addTopBodyObject(getTopBodyObject());
	}	

	private static HashMap indecialMapCache=null;
	/**
	 * Built lazily under a class lock with a second null check, so only one thread fills the
	 * cache. The new names are numbered after all superclass entries: a superclass map of 40
	 * entries puts BottomAttach at 40 and ShowColumns at 45. The static cache is shared by every
	 * instance.
	 */
	public HashMap getIndecialMap() {
		if(indecialMapCache==null){
			synchronized(getClass()){
				if(indecialMapCache==null){
					HashMap m=new HashMap();
					HashMap superMap=super.getIndecialMap();
					m.putAll(superMap);
					int i=superMap.size();
					m.put("BottomAttach",i++);
					m.put("ShowBorder",i++);
					m.put("ColumnWidths",i++);
					m.put("TopAttach",i++);
					m.put("Pattern",i++);
					m.put("ShowColumns",i++);
					indecialMapCache=m;
				}
			}
		}
		return indecialMapCache;
	}

	//===============================
	private void initPatternProps() {
		pattern = new JetStringList(this, "Pattern", "");
		showCols = new JetString(this, "ShowColumns");
		colWidths = new JetString(this, "ColumnWidths");

		//功能屏蔽 开始
		pattern.setCanChangeByOthers(false);
		//功能屏蔽 结束

		Vector patternList=JetUUniverse.getStyleGroupNameList();
		// Style groups named "None" are removed, so they are not offered as a pattern.
		patternList.remove("None");
		pattern.setList(patternList);

		//设置列表
		style.setDefault(TABLE_STL);
		// TABLE_STL becomes the default and is put first in the style list when missing, creating
		// the list if there is none.
		if(style.getList() == null) {
			Vector v = new Vector();
			v.add(TABLE_STL);
			style.setList(v);
		} else {
			if(!style.getList().contains(TABLE_STL)) {
				style.getList().insertElementAt(TABLE_STL, 0);	
			}
		}		
	}
	//===============================
	private void initBorderProps() {
		showBorder = new JetBoolean(this, "ShowBorder", true);
		topAttach = new JetQualifyReference(this, "TopAttach");
		bottomAttach = new JetQualifyReference(this, "BottomAttach");
	}
   private static HashVector propGrpsDescCache=null;

    /**
     * Only editable tables get a description. It is built from the superclass groups on the first
     * call and kept in a static cache, so these edits run once: the Geometry, Excel and
     * Accessibility groups are dropped, and Others loses Suppressed and Invisible and gains the
     * pattern and column properties.
     */
    public HashVector getPropGrpsDesc() {
        if(bEditable){
        	if(propGrpsDescCache!=null) return propGrpsDescCache;
        	        	 
        	propGrpsDescCache=super.getPropGrpsDesc();
        	propGrpsDescCache=duplicatePropGrpsDesc(propGrpsDescCache);
        	
        	if(propGrpsDescCache==null){
        		propGrpsDescCache=new HashVector();
        	}
        	
        	propGrpsDescCache.remove("Geometry");
        	propGrpsDescCache.remove("Excel");
        	propGrpsDescCache.remove("Accessibility");
        	
        	List others=(List)propGrpsDescCache.get("Others");
        	others.remove("Suppressed");
        	others.remove("Invisible");
        	
        	others.add("Pattern");
        	others.add("ShowColumns");
        	others.add("ColumnWidths");
        	
        	// Border gains ShowBorder and is then removed and put back into the HashVector as a
        	// new entry.
        	String group="Border";
        	List border=(List)propGrpsDescCache.get(group);
        	border.add("ShowBorder");
        	propGrpsDescCache.remove(group);
        	propGrpsDescCache.put(group,border);
        	
            return propGrpsDescCache;
        }else{
        	return null;
        } 
        
    }
}
