/*
 * Defines the group footer panel of a composite data object: a footer panel built with
 * super(true), with Group and GroupNumber properties, object type 518 and
 * DATAOBJGRPFOOTERPANEL_STL as default style, placed first in the style list when missing.
 * afterInit copies the parent group panel's groupBy value into Group. getIndecialMap appends the
 * two new property names to the parent's index map, and getPropGrpsDesc builds the designer's
 * property groups once, hiding page-flow options from Others.
 */
package jet.report;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import jet.JResource;
import jet.controls.JetNumber;
import jet.controls.JetString;
import jet.util.HashVector;

/**
 * <p>Description: Report Composite Group Footer Panel Object class</p>
 */

public class JetRptCompGroupFooterPanel extends JetRptFooterPanel
{

  //for getting Instance name
  public String getInstancePrefix()
  {
    return "DataObjectGroupFooterPanel";
  }

  public String getPrefix()
  {
    return JResource.getMessage("GroupFooterPanel");
  }

  public JetRptCompGroupFooterPanel()
  {
    super(true);
    initGroupFields();
    setObjectType(518);
    style.setDefault(DATAOBJGRPFOOTERPANEL_STL);
    if (style.getList() == null)
    {
      Vector list = new Vector();
      list.add(DATAOBJGRPFOOTERPANEL_STL);
      style.setList(list);
    }
    else if (! (style.getList().contains(DATAOBJGRPFOOTERPANEL_STL)))
    {
      style.getList().insertElementAt(DATAOBJGRPFOOTERPANEL_STL, 0);
    }
  }

  public void afterInit()
  {
    // The parent's afterInit runs first; the parent must be a JetRptGroupPanel, or the cast fails
    // with a ClassCastException.
    super.afterInit();
    group.set( ( (JetRptGroupPanel) getParent()).groupBy.get());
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
          // With n entries in the parent map, GroupNumber gets index n and Group n + 1.
          int base = superFields.size();
          result.put("GroupNumber", base++);
          result.put("Group", base++);
          indexMapCache = result;
        }
      }
    }
    return indexMapCache;
  }

  private JetString group; //Group Expression
  public JetNumber groupNumber; //Group Level Number

  private void initGroupFields()
  {
    group = new JetString(this, "Group");
    groupNumber = new JetNumber(this, "GroupNumber");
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

      // Built only on the first design-mode call and shared through a static field by all such
      // footers; null outside design mode.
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

      return propGrpsCache;
    }
    else
    {
      return null;
    }
  }

}
