/*
 * Defines the group header panel of a composite data object: a header panel built with
 * super(true), with Group and GroupNumber properties, object type 515 and
 * DATAOBJGRPHEADERPANEL_STL as default style, placed first in the style list when missing.
 * afterInit fills Group from the groupBy value of the parent group panel. getIndecialMap adds the
 * two names after the parent's indexes, and getPropGrpsDesc builds the designer groups once,
 * taking page-flow options out of Others.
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
 * <p>Description: Report Composite Group Header Panel Object class</p>
 */

public class JetRptCompGroupHeaderPanel extends JetRptHeaderPanel
{

  //for getting Instance name
  public String getInstancePrefix()
  {
    return "DataObjectGroupHeaderPanel";
  }

  public String getPrefix()
  {
    return JResource.getMessage("GroupHeaderPanel");
  }

  public JetRptCompGroupHeaderPanel()
  {
    super(true);
    initGroupFields();
    setObjectType(515);
    style.setDefault(DATAOBJGRPHEADERPANEL_STL);
    if (style.getList() == null)
    {
      Vector list = new Vector();
      list.add(DATAOBJGRPHEADERPANEL_STL);
      style.setList(list);
    }
    else if (! (style.getList().contains(DATAOBJGRPHEADERPANEL_STL)))
    {
      style.getList().insertElementAt(DATAOBJGRPHEADERPANEL_STL, 0);
    }
  }

  public void afterInit()
  {
    // Runs the parent's afterInit before reading groupBy; a parent that is not a JetRptGroupPanel
    // makes the cast throw ClassCastException.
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
          // If the parent map holds 12 entries, GroupNumber gets 12 and Group 13.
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

      // Built on the first design-mode call and then reused by every such header through the
      // static cache; outside design mode null is returned.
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
