/*
 * An abstract report object placed by attaching its top and bottom to sections, with attach
 * positions and Excel row/column numbers in place of free position and size. Each instance owns a
 * top and a bottom JetRptBodyObject. afterInit and setParent register these with the sections
 * referenced by topAttach and bottomAttach, and setParent removes them when the object loses its
 * parent. The property-group description replaces the plain geometry and Excel index entries with
 * the attach-based ones.
 */
package jet.report;

import guitools.PainterConstants;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import jet.controls.JetContainable;
import jet.controls.JetNumber;
import jet.controls.JetProperty;
import jet.controls.JetQualifyReference;
import jet.controls.JetString;
import jet.controls.JetUnitNumber;
import jet.util.HashVector;

public abstract class JetRptGeometryObject extends JetRpt2DGeometryObject
		implements PainterConstants
{
	public JetQualifyReference topAttach;

	public JetQualifyReference bottomAttach;
	public JetUnitNumber topAttachPosX;
	public JetUnitNumber topAttachPosY;
	public JetUnitNumber bottomAttachPosX;
	public JetUnitNumber bottomAttachPosY;
	public JetNumber tAttachC;
	public JetNumber tAttachR;
	public JetNumber bAttachC;
	public JetNumber bAttachR;
	private JetString externalTitle;

	/**
	 * The bottom wrapper is registered with the bottomAttach section, and the top wrapper with the
	 * topAttach section.
	 */
	private JetRptBodyObject bottomBodyObject = new JetRptBodyObject(this);
	private JetRptBodyObject topBodyObject = new JetRptBodyObject(this);

	public JetRptGeometryObject()
	{
		super();
		setObjectType(16);
		initAttachNumbers();
		initAttachRefs();
		closeAllPropertyChangeByOfGeometryObject();
	}

	public JetRptBodyObject getBottomBodyObject()
	{
		return bottomBodyObject;
	}

	public JetRptBodyObject getTopBodyObject()
	{
		return topBodyObject;
	}
	public void setParent(JetContainable cnt)
    {
        Object pnt = getParent();

		// Acts only when the object already has a parent and both attachments are set. Before the
		// parent changes, a null new parent removes the body objects from their sections, and any
		// other parent registers them again.
		if((pnt != null) && (bottomAttach.getObject() != null) &&
                (topAttach.getObject() != null))
		{
            if(cnt == null) detachBodyObjects();
            else attachToSections();
        }

        super.setParent(cnt);
    }

	public void afterInit(){
		super.afterInit();
		// Runs the same flag pass as closeAllPropertyChangeByOfGeometryObject over all properties,
		// then registers the body objects with the attached sections.
		Enumeration enuT = getProperties().elements();
		JetProperty p = null;
		while(enuT.hasMoreElements())
		{
			p = (JetProperty) enuT.nextElement();
			p.setCanChangeByOthers(false);//关闭属性间修改标志
		}
		attachToSections();
	}

	private void detachBodyObjects()
	{
		// Each body object is removed only from the section it currently has as parent, so a body
		// object that was never registered is left alone.
		if(bottomBodyObject != null && bottomBodyObject.getParent() != null)
			((JetRptSection)bottomBodyObject.getParent()).removeBottomBodyObject(this.bottomBodyObject);
		if(topBodyObject != null && topBodyObject.getParent() != null)
			((JetRptSection)topBodyObject.getParent()).removeTopBodyObject(this.topBodyObject);
	}

	private void attachToSections()
	{
		// Either attachment may be null; only the sections that are set get a body object added.
		JetRptSection sc = (JetRptSection)bottomAttach.getObject();
		if(sc != null)
			sc.addBottomBodyObject(this.getBottomBodyObject());
		sc = (JetRptSection)topAttach.getObject();
		if(sc != null)
			sc.addTopBodyObject(this.getTopBodyObject());
	}
	public void closeAllPropertyChangeByOfGeometryObject()
	{
		Enumeration enuT = getProperties().elements();
		JetProperty p = null;
		while(enuT.hasMoreElements())
		{
			p = (JetProperty) enuT.nextElement();
			p.setCanChangeByOthers(false);//关闭属性间修改标志
		}
	}
	private void initAttachNumbers()
	{
		tAttachC = new JetNumber(this,"TopAttachCol",-1);
		tAttachR = new JetNumber(this,"TopAttachRow",-1);
		bAttachC = new JetNumber(this,"BottomAttachCol",-1);
		bAttachR = new JetNumber(this,"BottomAttachRow",-1);
		externalTitle = new JetString(this,"ExternalTitle");
	}

	private void initAttachRefs()
	{
		topAttach = new JetQualifyReference(this,"TopAttach");
		bottomAttach = new JetQualifyReference(this,"BottomAttach");
		topAttachPosX=new JetUnitNumber(this,"TopAttachPosX");
		topAttachPosY=new JetUnitNumber(this,"TopAttachPosY");
		bottomAttachPosX=new JetUnitNumber(this,"BottomAttachPosX");
		bottomAttachPosY=new JetUnitNumber(this,"BottomAttachPosY");
		// Plain X, Y, Width and Height get edit flag 0, which matches their removal from the
		// Geometry group in getPropGrpsDesc.
		x.setEditFlag(0);
		y.setEditFlag(0);
		width.setEditFlag(0);
		height.setEditFlag(0);
	}

	private static HashMap indecialMapCache = null;

	public HashMap getIndecialMap()
	{
		if (indecialMapCache == null)
		{
			synchronized (getClass())
			{
				if (indecialMapCache == null)
				{
					HashMap m = new HashMap();
					HashMap sm = super.getIndecialMap();
					m.putAll(sm);
					// The attachment entries are numbered from the superclass map size upward, in
					// the order they are put here.
					int index = sm.size();
					m.put("BottomAttach", new Integer(index++));
					m.put("BottomAttachPosX", new Integer(index++));
					m.put("TopAttachPosY", new Integer(index++));
					m.put("BottomAttachRow", new Integer(index++));
					m.put("ExternalTitle", new Integer(index++));
					m.put("TopAttachPosX", new Integer(index++));
					m.put("BottomAttachCol", new Integer(index++));
					m.put("TopAttach", new Integer(index++));
					m.put("TopAttachCol", new Integer(index++));
					m.put("BottomAttachPosY", new Integer(index++));
					m.put("TopAttachRow", new Integer(index++));
					indecialMapCache = m;
				}
			}
		}
		return indecialMapCache;
	}

	private static HashVector propGrpsCache = null;

	public HashVector getPropGrpsDesc()
	{
		if (bEditable)
		{
			if (propGrpsCache != null)
				return propGrpsCache;
			// The groups are built once into a static cache. The Others, Geometry, Excel and
			// Accessibility groups must exist in the superclass copy, because each is used without
			// a null check.
			propGrpsCache = duplicatePropGrpsDesc(super.getPropGrpsDesc());
			if (propGrpsCache == null)
				propGrpsCache = new HashVector();
			List gOth = (List) propGrpsCache.get("Others");
			gOth.remove("Suppressed");
			gOth.remove("ExportToCSV");
			gOth.remove("position");
			gOth.remove("display");
			gOth.remove("float");
			gOth.remove("clear");
			List gGeo = (List) propGrpsCache.get("Geometry");

			// Position and size entries give way to the four attach positions, just as Excel
			// ColumnIndex and RowIndex give way to the attach row and column numbers below.
			gGeo.remove("X");
			gGeo.remove("Y");
			gGeo.remove("Width");
			gGeo.remove("Height");

			gGeo.add("TopAttachPosX");
			gGeo.add("TopAttachPosY");
			gGeo.add("BottomAttachPosX");
			gGeo.add("BottomAttachPosY");

			List gExcel = (List) propGrpsCache.get("Excel");
			gExcel.remove("ColumnIndex");
			gExcel.remove("RowIndex");
			gExcel.add("TopAttachCol");
			gExcel.add("TopAttachRow");
			gExcel.add("BottomAttachCol");
			gExcel.add("BottomAttachRow");

			String strAccessibility = "Accessibility";
			List lstAccessibility = (List) propGrpsCache
					.get(strAccessibility);
			// ExternalTitle joins Accessibility, and that group is then removed and put back under
			// the same name.
			lstAccessibility.add("ExternalTitle");
			propGrpsCache.remove(strAccessibility);
			propGrpsCache.put(strAccessibility, lstAccessibility);

			return propGrpsCache;
		}

		return null;
	}

}
