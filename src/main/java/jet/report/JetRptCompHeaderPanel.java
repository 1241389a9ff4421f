/*
 * Defines the header panel of a composite data object: a header panel built with super(true), with
 * a Repeat flag, object type 513 and DATAOBJHEADERPANEL_STL as default style, placed first in the
 * style list when missing. getIndecialMap gives Repeat the index right after the parent's entries,
 * and getPropGrpsDesc builds the designer groups once, hiding page-flow options and showing Repeat
 * in Others.
 */
package jet.report;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import jet.JResource;
import jet.controls.JetBoolean;
import jet.util.HashVector;

/**
 * <p>Description: Report Composite Header Panel Object class</p>
 */

public class JetRptCompHeaderPanel extends JetRptHeaderPanel
{

  public String getInstancePrefix()
  {
    return "DataObjectHeaderPanel";
  }

  public String getPrefix()
  {
    return JResource.getMessage("DataObjectHeaderPanel");
  }

  public JetRptCompHeaderPanel()
  {
    super(true);
    initRepeat();
    setObjectType(513);
    style.setDefault(DATAOBJHEADERPANEL_STL);
    if (style.getList() == null)
    {
      Vector list = new Vector();
      list.add(DATAOBJHEADERPANEL_STL);
      style.setList(list);
    }
    else if (! (style.getList().contains(DATAOBJHEADERPANEL_STL)))
    {
      style.getList().insertElementAt(DATAOBJHEADERPANEL_STL, 0);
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
          // With a parent map of n entries, Repeat gets index n.
          int base = superFields.size();
          result.put("Repeat", base++);
          indexMapCache = result;
        }
      }
    }
    return indexMapCache;
  }

  public JetBoolean repeat;

  private void initRepeat()
  {
    repeat = new JetBoolean(this, "Repeat");
    // Repeat is locked against changes by other objects.
    repeat.setCanChangeByOthers(false);
  }

  //Attribute's description to the designer
  private static HashVector propGrpsCache = null;

  public HashVector getPropGrpsDesc()
  {
    //property groups are only described in design mode
    if (bEditable)
    {
      if (propGrpsCache != null)
      {
        return propGrpsCache;
      }

      // Built on the first design-mode call and kept in a static field for all such headers; null
      // outside design mode.
      propGrpsCache = duplicatePropGrpsDesc(super.getPropGrpsDesc());
      if (propGrpsCache == null)
      {
        propGrpsCache = new HashVector();
      }
      List vPropName = (List) propGrpsCache.get("Others");
      vPropName.remove("OnNewPage");
      vPropName.remove("Underlay");
      vPropName.remove("CanCrossPage");
      vPropName.remove("SuppressBlankSection");
      vPropName.remove("FillWholePage");

      // Added after the removals, so Repeat comes last in the Others list.
      vPropName.add("Repeat");
      return propGrpsCache;
    }
    else
    {
      return null;
    }
  }

}
