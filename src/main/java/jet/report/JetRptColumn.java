/*
 * Defines a report column, whose Reference property lists the objects that belong to it, plus
 * border and external-title properties. afterInit locks every property against changes by others,
 * resolves the references and, in design mode, stops the referenced template objects' x, y, width
 * and height from being edited. The designer's property groups are built once into a static cache
 * by getPropGrpsDescDirectly, and getPropGrpsDesc then fits the Geometry group to whether the
 * enclosing report panel or section is horizontal.
 */
package jet.report;

import java.awt.Color;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import jet.JResource;
import jet.controls.JetBoolean;
import jet.controls.JetColor;
import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.controls.JetReferences;
import jet.controls.JetString;
import jet.util.HashVector;

/**
 * <p>Description: Report Column Object class</p>
 */

public class JetRptColumn extends JRObjectTemplate
{

  public static int PADDING = 2;

  /**
   * The column name is the instance name, so renaming the column renames the instance.
   */
  public String getColumnName()
  {
    return getInstName();
  }

  public void setColumnName(String columnName)
  {
    setInstName(columnName);
  }

  //for getting Instance name
  public String getInstancePrefix()
  {
    return "Column";
  }

  public String getPrefix()
  {
    return JResource.getMessage("Column");
  }

  public JetRptColumn()
  {
    initReferences();
    initBorders();
    setObjectType(16386);
  }

  //finds the nearest report panel or section containing this column
  private JetContainable findContainer()
  {
    // Walks up the parent chain until it meets a report panel or a section, returning null when
    // the chain ends first; each parent passed on the way must be a JetRptObject for the cast
    // below.
    JetContainable jc = this.getParent();
    while (jc != null)
    {
      if (jc instanceof JetRptReportPanel
          || jc instanceof JetRptSectionObject)
      {
        break;
      }
      else
      {
        jc = ( (JetRptObject) jc).getParent();
      }
    }
    return jc;
  }

  public void afterInit()
  {
    //set all its properties can't be changed by others except Suppressed
    Enumeration theProps = getProperties().elements();
    // Every property is locked first; Suppressed is unlocked only after the loop, since unlocking
    // it earlier would be undone by the loop.
    while (theProps.hasMoreElements())
    {
      ( (JetProperty) theProps.nextElement()).setCanChangeByOthers(false);
    }
    if (bEditable)
    {
      suppressed.setCanChangeByOthers(true);
    }
    bAfterInited = true;

    //evaluate reference
    refers.setReference();

    //edittable must be false, so user cannot move each individual objects in the column!!!
    //This is to force user keep object's x and width property consistent with column!!!
    if (bEditable)
    {
      // The referenced objects are read only after setReference has evaluated them; with none
      // there is nothing to lock and afterInit ends here.
      JetObject[] objs = refers.get();
      if (objs == null || objs.length == 0)
      {
        return;
      }
      // Order does not matter here; objects that are not JRObjectTemplate instances have no
      // geometry properties to lock and are skipped.
      for (int i = objs.length; --i >= 0; )
      {
        JetObject obj = objs[i];
        if (obj instanceof JRObjectTemplate)
        {
          JRObjectTemplate jro = (JRObjectTemplate)obj;
          jro.x.setEditFlag(0);
          jro.y.setEditFlag(0);
          jro.width.setEditFlag(0);
          jro.height.setEditFlag(0);
        }
      }
    }
  }

  //static variables are used for performance issue
  private static HashMap indexMapCache = null;

  public HashMap getIndecialMap()
  {
    if (indexMapCache == null)
    {
      synchronized (this.getClass())
      {
        if (indexMapCache == null)
        {
          HashMap result = new HashMap();
          HashMap superFields = super.getIndecialMap();
          result.putAll(superFields);
          // The five new names follow the parent's indexes: with 30 parent entries, ShowBorder
          // gets 30 and Reference 34.
          int base = superFields.size();
          result.put("ShowBorder", base++);
          result.put("BorderColor", base++);
          result.put("ExternalTitle", base++);
          result.put("BorderWidth", base++);
          result.put("Reference", base++);
          indexMapCache = result;
        }
      }
    }
    return indexMapCache;
  }

  private void initReferences()
  {
    refers = new JetReferences(this, "Reference");
    // The column's title is stored as the ExternalTitle property.
    title = new JetString(this, "ExternalTitle");

    style.setDefault(COLUMN_STL);
    if (style.getList() == null)
    {
      Vector list = new Vector();
      list.add(COLUMN_STL);
      style.setList(list);
    }
    else if (! (style.getList().contains(COLUMN_STL)))
    {
      style.getList().insertElementAt(COLUMN_STL, 0);
    }
  }

  private void initBorders()
  {
    // Borders are shown by default, in black.
    borderWidth = new JetRptLineWidth(this, "BorderWidth");
    borderColor = new JetColor(this, "BorderColor", Color.black);
    showBorder = new JetBoolean(this, "ShowBorder", true);
  }

  public JetRptLineWidth borderWidth;
  public JetColor borderColor;
  public JetBoolean showBorder;

  public JetReferences refers;
  public JetString title;

  private static HashVector propGrpsCache = null;

  /**
   * Built only on the first design-mode call and shared by all columns; it hides Invisible and X,
   * Y and Width, leaving Height in Geometry, adds a Border group holding only ShowBorder, drops
   * Excel and adds ExternalTitle to Accessibility.
   */
  public HashVector getPropGrpsDescDirectly()
  {
    //property groups are only described in design mode
    if (bEditable)
    {
      if (propGrpsCache != null)
      {
        return propGrpsCache;
      }

      propGrpsCache = duplicatePropGrpsDesc(super.getPropGrpsDesc());
      if (propGrpsCache == null)
      {
        propGrpsCache = new HashVector();
      }
      List vPropName = (List) propGrpsCache.get("Others");
      vPropName.remove("Invisible");

      vPropName = (List) propGrpsCache.get("Geometry");
      vPropName.remove("X");
      vPropName.remove("Y");
      vPropName.remove("Width");

      String key = "Border";
      List vPropName1 = new Vector(1);
      propGrpsCache.put(key, vPropName1);
      vPropName1.add("ShowBorder");

      //no Excel Properties will be exported
      propGrpsCache.remove("Excel");

      key = "Accessibility";
      vPropName1 = (List) propGrpsCache.get(key);
      vPropName1.add("ExternalTitle");

      // Accessibility is removed and put back after the new Border group, so it ends up last.
      propGrpsCache.remove(key);
      propGrpsCache.put(key, vPropName1);

      return propGrpsCache;
    }
    else
    {
      return null;
    }
  }

  //adjusts the Geometry group to the orientation of the containing report or section
  private HashVector adjustGeometry(HashVector hv)
  {
    // A null input gives null; with no enclosing report panel or section the cached groups are
    // returned unchanged.
    if (hv == null)
    {
      return null;
    }

    JetRptObject parent = (JetRptObject) findContainer();

    if (parent != null)
    {
      boolean horzReport = false;

      if (parent instanceof JetRptReportPanel)
      {
        // For a report panel the orientation is read from the root object, for a section from the
        // section itself.
        horzReport = ( (JetRptReportPanel) getRoot(this)).horizontal.get();
      }
      else if (parent instanceof JetRptSectionObject)
      {
        horzReport = ( (JetRptSectionObject) parent).horizontal.get();
      }

      if (horzReport)
      {
        // In a horizontal container the cached groups are used as they are, which offer Height but
        // not Width.
        return propGrpsCache;
      }
      else
      {
        //only can change the width
        HashVector newProps = duplicatePropGrpsDesc(propGrpsCache);
        // In a vertical container the groups returned have Width added to Geometry and Height
        // removed, so only the width can be edited.
        List vPropName = (List) newProps.get("Geometry");
        vPropName.add("Width");
        vPropName.remove("Height");

        return newProps;
      }
    }
    else
    {
      return propGrpsCache;
    }
  }

  /**
   * The adjustment runs on every call, because the answer depends on the container's current
   * orientation.
   */
  public HashVector getPropGrpsDesc()
  {
    return adjustGeometry(getPropGrpsDescDirectly());
  } //end of getPropGrpsDesc()

}
