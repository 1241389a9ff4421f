/*
 * Defines the detail panel of a composite data object: a section built with super(true), object
 * type 519, a default height of convertSize(60), and DETAILPANEL_STL as its default style, placed
 * first in the style list when missing. getPropGrpsDesc hides page-flow and blank-section options
 * from the designer's Others group.
 */
package jet.report;

import java.util.List;
import java.util.Vector;

import jet.JResource;
import jet.util.HashVector;

/**
 * <p>Description: Report Composite Detailed Panel Object class</p>
 */

public class JetRptCompDetailPanel extends JetRptSection
{

  //for getting Instance name
  public String getInstancePrefix()
  {
    return "DataObjectDetailPanel";
  }

  public String getPrefix()
  {
    return JResource.getMessage("DetailPanel");
  }

  public JetRptCompDetailPanel()
  {
    super(true);
    setObjectType(519);
    height.setUnitValue(convertSize(60));
    style.setDefault(DETAILPANEL_STL);
    if (style.getList() == null)
    {
      Vector list = new Vector();
      list.add(DETAILPANEL_STL);
      style.setList(list);
    }
    else if (! (style.getList().contains(DETAILPANEL_STL)))
    {
      style.getList().insertElementAt(DETAILPANEL_STL, 0);
    }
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

      // Built only on the first design-mode call; later calls return the same static object,
      // shared by all detail panels, and outside design mode the result is null.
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
