package jet.report;

import com.mirevo.util.JRLog;

import java.awt.Image;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

import jet.controls.JetBoolean;
import jet.controls.JetColumnName;
import jet.controls.JetColumnVector;
import jet.controls.JetEnumeration;
import jet.controls.JetImgProperty;
import jet.controls.JetMappingTable;
import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.controls.JetString;
import jet.controls.JetUnitNumber;
import jet.controls.JetVector;
import jet.dataengine.groupengine.GroupModel;
import jet.report.specialFunc.SpecialFunction;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.util.ImageLoader;

/**
 * An image map: a picture (a file or an embedded image) with areas, labels and polylines on it.
 * A data map groups its records like a group panel (group by, order, top N, special groups) and
 * shows one area for each group, named after it; its area formulas map the groups to texts.
 */
public class JetRptMap extends JetRptDataContainer {

	public JetString name;
	/** true: the areas come from the groups of the data, false: the areas are drawn */
	public JetBoolean isData;
	/** the picture of the map */
	public JetImgProperty src;
	public JetBoolean bEmbed;
	/** the size the areas were drawn on; the result scales them to its own size */
	public JetUnitNumber actWidth;
	public JetUnitNumber actHeight;
	/** where the alt text of an area comes from: 0 the group name, 1 the area name, 2 its Alt */
	public JetNumber altContentType;
	public JetMappingTable areaFml;

	public JetColumnName groupBy;
	public JetNumber groupType;
	public JetString groupOrder;
	public JetBoolean keepOthers;
	public JetString othersName;
	public JetEnumeration selectType;
	public JetNumber selectN;
	public JetNumber selectStartPosition;
	public JetColumnVector sortBy;
	public JetVector sortOrder;
	public JetVector branch;
	public JetVector specNames;
	public JetVector specOperators;
	public JetVector specOprands;
	public JetVector specOpNum;

	public JetRptMap() {
		name = new JetString(this, "Name");
		isData = new JetBoolean(this, "IsData", false);
		src = new JetImgProperty(this, "Src");
		bEmbed = new JetBoolean(this, "Embed", false);
		actWidth = new JetUnitNumber(this, "ActualWidth");
		actHeight = new JetUnitNumber(this, "ActualHeight");
		altContentType = new JetNumber(this, "AltContentType", 0);
		areaFml = new JetMappingTable(this, "AreaFormula");

		groupBy = new JetColumnName(this, "GroupBy");
		groupType = new JetNumber(this, "GroupType", 0);
		groupOrder = new JetString(this, "GroupOrder", GroupModel.getStringForOrder(0));
		keepOthers = new JetBoolean(this, "KeepOthers", false);
		othersName = new JetString(this, "OthersName", "Others");
		// SelectType uses the same enumeration id and defaults as JetRptSectionObject, though the
		// section object also resets it to 0; keep the two in step.
		selectType = new JetEnumeration(this, "SelectType", 87);
		selectN = new JetNumber(this, "SelectN", -1);
		selectStartPosition = new JetNumber(this, "SelectStartPosition", 1);
		sortBy = new JetColumnVector(this, "SortBy");
		sortOrder = new JetVector(this, "SortOrder");
		branch = new JetVector(this, "Branch");
		specNames = new JetVector(this, "SpecialNames");
		specOperators = new JetVector(this, "SpecialOperators");
		specOprands = new JetVector(this, "SpecialOperands");
		specOpNum = new JetVector(this, "SpecialOpNum");
	}

	public String getInstancePrefix() {
		return "Map";
	}

	/** @return the width the areas were drawn on, in units */
	public int getActualWidth() {
		return actWidth.getUnit();
	}

	/** @return the height the areas were drawn on, in units */
	public int getActualHeight() {
		return actHeight.getUnit();
	}

	/**
	 * The areas of the map in their order.
	 * 
	 * @param withDefault whether the default area (type 0), which only gives the others their
	 *            settings, is among them
	 */
	public JetRptArea[] getAreas(boolean withDefault) {
		// Only direct children are looked at. A new array is returned on each call, empty when
		// there are no areas.
		Vector v = new Vector();
		Vector children = getChildren();
		for (int i = 0; i < children.size(); i++) {
			Object o = children.elementAt(i);
			if (o instanceof JetRptArea && (withDefault || !((JetRptArea) o).isDefaultTypeArea())) {
				v.addElement(o);
			}
		}
		JetRptArea[] ret = new JetRptArea[v.size()];
		v.copyInto(ret);
		return ret;
	}

	/** The text fields on the map. */
	public JetRptTextField[] getMapLabels() {
		// Any JetRptTextField subclass counts, JetRptMapTextComp among them.
		Vector v = childrenOf(JetRptTextField.class);
		JetRptTextField[] ret = new JetRptTextField[v.size()];
		v.copyInto(ret);
		return ret;
	}

	public JetRptPolyLine[] getMapPolyline() {
		Vector v = childrenOf(JetRptPolyLine.class);
		JetRptPolyLine[] ret = new JetRptPolyLine[v.size()];
		v.copyInto(ret);
		return ret;
	}

	/** The data fields of the map, which give each area its values. */
	public JetRptMapDBField[] getSummaries() {
		Vector v = childrenOf(JetRptMapDBField.class);
		JetRptMapDBField[] ret = new JetRptMapDBField[v.size()];
		v.copyInto(ret);
		return ret;
	}

	/** The group filters of the map, in a new vector. */
	public Vector getGroupFilters() {
		return childrenOf(JetRptGroupFilter.class);
	}

	/**
	 * Direct children that are instances of c, subclasses included, in child order. They are
	 * returned in a new vector the caller may change.
	 */
	private Vector childrenOf(Class c) {
		Vector v = new Vector();
		Vector children = getChildren();
		for (int i = 0; i < children.size(); i++) {
			if (c.isInstance(children.elementAt(i))) {
				v.addElement(children.elementAt(i));
			}
		}
		return v;
	}

	/** The first child that is a special function, null when there is none. */
	public SpecialFunction getSpecialFunction() {
		// Only direct children are searched and the first match wins, so any later special
		// function is hidden.
		Vector children = getChildren();
		for (int i = 0; i < children.size(); i++) {
			if (children.elementAt(i) instanceof SpecialFunction) {
				return (SpecialFunction) children.elementAt(i);
			}
		}
		return null;
	}

	/**
	 * Puts the special function in place of the current one; null only takes the current one
	 * away.
	 * 
	 * @return the special function it replaces
	 */
	public SpecialFunction setSpecialFunction(SpecialFunction obj) {
		// The old one goes first: add places obj among the children, and getSpecialFunction
		// returns the first match, so a remaining old one would still be found instead of obj.
		SpecialFunction old = getSpecialFunction();
		if (old != null) {
			ObjectLogicFactory.getBasicComponentLogic().remove((JetObject) old);
		}
		if (obj != null) {
			ObjectLogicFactory.getBasicComponentLogic().remove((JetObject) obj);
			ObjectLogicFactory.getBasicComponentLogic().add(this, (JetObject) obj);
		}
		return old;
	}

	/**
	 * Embeds the picture given as the bytes of an image file. Bytes that are no image are only
	 * logged; the map counts as embedded either way.
	 */
	public void setEmbedImage(byte[] bytes) {
		// More than 8 bytes are needed; null or shorter arrays are only logged. Embed is set true
		// in every case, including a failed load, so src may hold no image.
		if (bytes != null && bytes.length > 8) {
			try {
				Object[] image = ImageLoader.loadImageFromBytes(bytes);
				src.setEmbedImage((Image) image[0]);
				src.setEmbedImageType(((Integer) image[1]).intValue());
				// src was already given the null image above; this only logs it.
				if (image[0] == null) {
					JRLog.error(3, "Unknown image on set embed image to map");
				}
			} catch (IOException e) {
				JRLog.error(3, "Exception on set embed image to map", e);
			}
		} else {
			JRLog.error(3, "Exception on set embed image to map, this byte array incorrect.");
		}
		bEmbed.set(true);
	}

	/**
	 * Shared by all maps and filled on the first getIndecialMap call.
	 */
	private static HashMap indecialMapCache = null;

	/** The map's properties follow the inherited entries in this order. */
	public HashMap getIndecialMap() {
		// Inherited entries keep 0..n-1 and the 23 names take n..n+22 in array order. Example:
		// with 10 inherited entries, Name is 10 and SpecialOpNum is 32. Append new properties at
		// the end so the existing indices stay the same. The names must match the property names
		// given in the constructor.
		if (indecialMapCache == null) {
			synchronized (getClass()) {
				if (indecialMapCache == null) {
					HashMap map = new HashMap();
					HashMap superMap = super.getIndecialMap();
					map.putAll(superMap);
					int i = superMap.size();
					String[] names = {"Name", "IsData", "Src", "Embed", "ActualWidth", "ActualHeight",
							"AltContentType", "AreaFormula", "GroupBy", "GroupType", "GroupOrder", "KeepOthers",
							"OthersName", "SelectType", "SelectN", "SelectStartPosition", "SortBy", "SortOrder",
							"Branch", "SpecialNames", "SpecialOperators", "SpecialOperands", "SpecialOpNum"};
					for (int k = 0; k < names.length; k++) {
						map.put(names[k], new Integer(i++));
					}
					indecialMapCache = map;
				}
			}
		}
		return indecialMapCache;
	}
}
