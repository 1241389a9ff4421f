/*
 * Abstract base for report objects drawn as a box with four border lines, a border width and
 * color, an optional shadow and four paddings. Each property is named through
 * PropertyNameConstant.getNameByID. getPropGrpsDesc lists the same IDs in its Padding and Border
 * groups, so those groups refer to the properties created in initPaddings and initBorders. The
 * index map and the group description are built once and kept in static caches. The four
 * get…LineChangeByType methods report, as a bit mask, which sources may change each border line.
 */
package jet.report;

import guitools.PainterConstants;

import java.awt.Color;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import jet.controls.JetBoolean;
import jet.controls.JetColor;
import jet.controls.JetProperty;
import jet.controls.JetUnitNumber;
import jet.naming.PropertyNameConstant;
import jet.util.HashVector;

public abstract class JetRptBox extends JRObjectTemplate implements PainterConstants {
	public static int SHADOW_WIDTH = 3;

	public JetRptLineWidth borderWidth;
	public JetRptBorderStyle top;
	public JetRptBorderStyle bottom;
	public JetRptBorderStyle left;
	public JetRptBorderStyle right;
	public JetColor borderColor;
	public JetColor shadowColor;
	public JetBoolean drawShadow;
	public JetUnitNumber topPadding;
	public JetUnitNumber bottomPadding;
	public JetUnitNumber leftPadding;
	public JetUnitNumber rightPadding;
	
	public JetRptBox(){
		// Padding properties are created before border properties.
		initPaddings();
		initBorders();
	}
	
	private static HashMap indecialMapCache = null;
	public HashMap getIndecialMap(){
		if(indecialMapCache != null)
			return indecialMapCache;
		// Double-checked on the class lock. Twelve names follow the inherited entries: with n
		// inherited, Shadow gets n and TopLine gets n + 11. These keys are literal strings, not
		// getNameByID results.
		synchronized(this.getClass()){
			if(indecialMapCache != null)
				return indecialMapCache;
			HashMap indecialMap = new HashMap();
			HashMap superIndecialMap = super.getIndecialMap();
			indecialMap.putAll(superIndecialMap);
			int initSize = superIndecialMap.size();
			indecialMap.put("Shadow", initSize++);
			indecialMap.put("RightLine", initSize++);
			indecialMap.put("BottomLine", initSize++);
			indecialMap.put("padding-bottom", initSize++);
			indecialMap.put("ShadowColor", initSize++);
			indecialMap.put("BorderColor", initSize++);
			indecialMap.put("padding-top", initSize++);
			indecialMap.put("BorderWidth", initSize++);
			indecialMap.put("padding-right", initSize++);
			indecialMap.put("padding-left", initSize++);
			indecialMap.put("LeftLine", initSize++);
			indecialMap.put("TopLine", initSize++);
			indecialMapCache = indecialMap;
			return indecialMapCache;
		}
	}		

	private static HashVector propGrpsDescCache = null;
	public HashVector getPropGrpsDesc(){
		// Unlike the subclasses, this overrides getPropGrpsDesc itself and extends the base
		// class's getPropGrpsDesc. Its IDs must stay in step with initPaddings and initBorders, or
		// the groups would list names that have no property.
		if(!this.bEditable)
			return null;
		if(propGrpsDescCache != null)
			return propGrpsDescCache;
		propGrpsDescCache = this.duplicatePropGrpsDesc(super.getPropGrpsDesc());	
		if(propGrpsDescCache == null)
			propGrpsDescCache = new HashVector();
		String s;
		List props;
		s = "Padding";
		props = new Vector(4);
		props.add(PropertyNameConstant.getNameByID(1963));
		props.add(PropertyNameConstant.getNameByID(1960));
		props.add(PropertyNameConstant.getNameByID(1961));
		props.add(PropertyNameConstant.getNameByID(1962));
		propGrpsDescCache.put(s, props);
		s = "Border";
		props = new Vector(8);
		props.add(PropertyNameConstant.getNameByID(525));
		props.add(PropertyNameConstant.getNameByID(1718));
		props.add(PropertyNameConstant.getNameByID(532));
		props.add(PropertyNameConstant.getNameByID(1198));
		props.add(PropertyNameConstant.getNameByID(1461));
		props.add(PropertyNameConstant.getNameByID(1522));
		props.add(PropertyNameConstant.getNameByID(522));
		props.add(PropertyNameConstant.getNameByID(1523));
		propGrpsDescCache.put(s, props);
		return propGrpsDescCache;		
	}

	private void initPaddings(){
		topPadding = new JetUnitNumber(this, PropertyNameConstant.getNameByID(1963));
		bottomPadding = new JetUnitNumber(this, PropertyNameConstant.getNameByID(1960));
		leftPadding = new JetUnitNumber(this, PropertyNameConstant.getNameByID(1961));
		rightPadding = new JetUnitNumber(this, PropertyNameConstant.getNameByID(1962));
	}
	
	private void initBorders(){
		borderWidth = new JetRptLineWidth(this, PropertyNameConstant.getNameByID(525));
		top = new JetRptBorderStyle(this, PropertyNameConstant.getNameByID(1718));
		bottom = new JetRptBorderStyle(this, PropertyNameConstant.getNameByID(532));
		left = new JetRptBorderStyle(this, PropertyNameConstant.getNameByID(1198));
		right = new JetRptBorderStyle(this, PropertyNameConstant.getNameByID(1461));
		borderColor = new JetColor(this, PropertyNameConstant.getNameByID(522), Color.black);
		drawShadow = new JetBoolean(this, PropertyNameConstant.getNameByID(1522));
		shadowColor = new JetColor(this, PropertyNameConstant.getNameByID(1523), Color.black);		

		// All four lines start with style 1, and the shadow starts off with a black color.
		top.set(new Integer(1));
		bottom.set(new Integer(1));
		left.set(new Integer(1));
		right.set(new Integer(1));
		drawShadow.set(false);
		shadowColor.set(Color.black);
	}	
	
	public short getTopLineChangeByType(){
		// Bits are 1 for others, 2 for Fmtt and 4 for BL; a line changeable by others and by BL
		// gives 5. The result is -1 when the line property is null, which tells "not created"
		// apart from 0, "no source".
		if(this.top == null)
			return -1;
		short changedByType = 0;
		if(this.top.isChangeByOther())
			changedByType |= 1;
		if(this.top.isChagneByFmtt())
			changedByType |= 2;
		if(this.top.isChangeByBL())
			changedByType |= 4;
		return changedByType;
		}
	
	public short getBottomLineChangeByType(){
		// Same bit layout as the top line.
		if(this.bottom == null)
			return -1;
		short changedByType = 0;
		if(this.bottom.isChangeByOther())
			changedByType |= 1;
		if(this.bottom.isChagneByFmtt())
			changedByType |= 2;
		if(this.bottom.isChangeByBL())
			changedByType |= 4;
		return changedByType;
		}
	
	public short getLeftLineChangeByType(){
		// Same bit layout as the top line.
		if(this.left == null)
			return -1;
		short changedByType = 0;
		if(this.left.isChangeByOther())
			changedByType |= 1;
		if(this.left.isChagneByFmtt())
			changedByType |= 2;
		if(this.left.isChangeByBL())
			changedByType |= 4;
		return changedByType;
		}
	
	public short getRightLineChangeByType(){
		// Same bit layout as the top line.
		if(this.right == null)
			return -1;
		short changedByType = 0;
		if(this.right.isChangeByOther())
			changedByType |= 1;
		if(this.right.isChagneByFmtt())
			changedByType |= 2;
		if(this.right.isChangeByBL())
			changedByType |= 4;
		return changedByType;
		}

	/**
	 * The four border lines a conditional format names are this box's own lines; the other
	 * names are looked up by the base class.
	 */
	public JetProperty getPropertyByCFControlName(String controlName){
		if("TopLine".equals(controlName))
			return top;
		if("BottomLine".equals(controlName))
			return bottom;
		if("LeftLine".equals(controlName))
			return left;
		if("RightLine".equals(controlName))
			return right;
		return super.getPropertyByCFControlName(controlName);
	}
}
