/*
 * Defines the crosstab header text field: a report text field with accessibility properties
 * (Scope, Abbr, Headers, Axis), header properties (IsXHeader, Depth) and a SuppressAggreate
 * switch. The constructor creates those properties, sets object type 263 and new defaults, then
 * bars business-logic changes on every property that exists at that point. getIndecialMap extends
 * the parent's name-to-index map, and getPropGrpsDescDirectly reshapes the parent's designer
 * property groups in design mode. Both results are kept in static fields and built on the first
 * call.
 */
package jet.report;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import jet.JResource;
import jet.controls.JetBoolean;
import jet.controls.JetNumber;
import jet.controls.JetProperty;
import jet.controls.JetString;
import jet.controls.JetStringList;
import jet.util.HashVector;

/**
 * <p>Description: Report Crosstab Header Text Field Object class</p>
 */
public class JetRptCTHdTextField extends JetRptTextField
{

  public JetRptCTHdTextField()
  {
    // Both init calls must come before disableChangeByBL, because that loop only visits the
    // properties getProperties() holds when it runs.
    initAccessibilityFields();
    initFields();
    setObjectType(263);
    disableChangeByBL();
    // A subclass constructor runs after this one and can reset this flag, as the label field does.
    suppressAggreate.setCanChangeByOthers(true);
  }

  /**
   * Sets canChangeByBL to false on every property registered so far; a property added later keeps
   * its own setting, so a subclass must set it itself, as the label's Index does.
   */
  private void disableChangeByBL()
  {
    Collection props = getProperties().values();
    for (Iterator itor = props.iterator(); itor.hasNext(); )
    {
      JetProperty prop = (JetProperty)itor.next();
      prop.setCanChangeByBL(false);
    }
  }

  //for getting Instance name
  public String getInstancePrefix()
  {
    return "CTTextField";
  }

  public String getPrefix()
  {
    return JResource.getMessage("CTTextField");
  }

  //static variables are used for performance issue
  private static HashMap indexMapCache = null;

  /**
   * Built once under a lock on the runtime class, with a second null check inside the lock so that
   * two threads do not both build the map.
   */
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
          // The new names take the indexes right after the parent's: if the parent map has 40
          // entries, Scope gets 40, Abbr 41 and so on, up to SuppressAggreate at 46.
          int base = superFields.size();
          result.put("Scope", base++);
          result.put("Abbr", base++);
          result.put("Headers", base++);
          result.put("Axis", base++);
          result.put("IsXHeader", base++);
          result.put("Depth", base++);
          result.put("SuppressAggreate", base++);
          indexMapCache = result;
        }
      }
    }
    return indexMapCache;
  }

  public JetStringList scope;
  public JetString abbr;
  public JetString headers;
  public JetString axis;

  private void initAccessibilityFields()
  {
    scope = new JetStringList(this, "Scope");
    abbr = new JetString(this, "Abbr");
    headers = new JetString(this, "Headers");
    axis = new JetString(this, "Axis");

    // Makes CTTEXTFIELD_STL the default style and makes sure the style list offers it: a missing
    // list is created with it alone, and a list without it gets it inserted at the front.
    style.setDefault(CTTEXTFIELD_STL);
    if (style.getList() == null)
    {
      Vector list = new Vector();
      list.add(CTTEXTFIELD_STL);
      style.setList(list);
    }
    else if (! (style.getList().contains(CTTEXTFIELD_STL)))
    {
      style.getList().insertElementAt(CTTEXTFIELD_STL, 0);
    }

    //valid scope: None, Column, Row
    Vector list = new Vector();
    // Scope can only be chosen from these three values through a choice editor, and starts as
    // None.
    list.add("None");
    list.add("Column");
    list.add("Row");
    scope.setList(list);
    scope.setEditorType(JetStringList.CHOICE_EDITOR);
    scope.setDefault("None");
    scope.setCanChangeByOthers(false);
  }

  public JetBoolean isXheader;
  public JetNumber depth;
  public JetBoolean suppressAggreate;

  private void initFields()
  {
    isXheader = new JetBoolean(this, "IsXHeader");
    depth = new JetNumber(this, "Depth");
    suppressAggreate = new JetBoolean(this, "SuppressAggreate", false);
    // Overrides the inherited defaults: the text starts as "Total", align is set to 1 and autoFit
    // is off.
    text.set("Total");
    align.set(new Integer(1));
    autoFit.set(false);

    isXheader.setEditFlag(0);
    depth.setEditFlag(0);
    suppressAggreate.setEditFlag(1);
  }

  //hide some properties
  private static HashVector editablePropGrps = null;
  /**
   * Declared final, so every subclass reaches its groups through here; dynamic dispatch still runs
   * an overriding getPropGrpsDescDirectly, such as the label field's.
   */
  public final HashVector getPropGrpsDesc()
  {
    return getPropGrpsDescDirectly();
  }

  /**
   * Returns null outside design mode; otherwise builds the groups on the first call from the
   * parent's, moving SuppressAggreate into Others, dropping several layout and link properties,
   * AutoFit and the Geometry, TOC and Excel groups, and adding the four accessibility names.
   */
  public HashVector getPropGrpsDescDirectly()
  {
    //property groups are only described in design mode
    if (bEditable)
    {
      if (editablePropGrps != null)
      {
        return editablePropGrps;
      }

      editablePropGrps = duplicatePropGrpsDesc(super.getPropGrpsDescDirectly());
      if (editablePropGrps == null)
      {
        editablePropGrps = new HashVector();
      }

      List vPropName = (List) editablePropGrps.get("Others");
      vPropName.add("SuppressAggreate");
      vPropName.remove("direction");
      vPropName.remove("position");
      vPropName.remove("display");
      vPropName.remove("float");
      vPropName.remove("clear");
      vPropName.remove("DetailReport");
      vPropName.remove("LogicColumn");

      vPropName = (List) editablePropGrps.get("TextFormat");
      vPropName.remove("AutoFit");

      editablePropGrps.remove("Geometry");
      editablePropGrps.remove("TOC");
      //no Excel Properties will be exported
      editablePropGrps.remove("Excel");
      String key = "Accessibility";

      List vPropName1 = (List) editablePropGrps.get(key);
      vPropName1.add("Abbr");
      vPropName1.add("Axis");
      vPropName1.add("Headers");
      vPropName1.add("Scope");
      // Removing the key and putting it back moves Accessibility to the end of the group order.
      editablePropGrps.remove(key);
      editablePropGrps.put(key, vPropName1);

      return editablePropGrps;
    }
    else
    {
      return null;
    }
  }

}
