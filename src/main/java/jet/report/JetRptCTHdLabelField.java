package jet.report;

import java.util.HashMap;
import java.util.List;

import jet.JResource;
import jet.controls.JetNumber;
import jet.util.HashVector;

/**
 * <p>Description: Report Crosstab Header Label Field Object class</p>
 */

public class JetRptCTHdLabelField extends JetRptCTHdTextField
{

  /**
   * The Index property is created before clearText runs, and the JetRptCTHdTextField constructor
   * has already run by then, so its "Total" text is overwritten here.
   */
  public JetRptCTHdLabelField()
  {
    initIndex();
    clearText();
    //get rid of SuppressAggregate
    suppressAggreate.setCanChangeByOthers(false);
  }

  //for getting Instance name
  public String getInstancePrefix()
  {
    return "CTLabelField";
  }

  public String getPrefix()
  {
    return JResource.getMessage("CTLabelField");
  }

  public String toString()
  {
    return "\n***********(x=" + x + ",y=" + y + ",w=" + width +
        ",h=" + height + ",\n***********depth=" + depth + ",index=" + index + " )";
  }

  public JetNumber index;

  //static variables are used for performance issue
  private static HashMap indexMapCache = null;

  /**
   * Index goes right after every inherited key. Example: if the parent map holds 20 entries, Index
   * gets 20. The map is built once per class and shared by all instances.
   */
  public HashMap getIndecialMap()
  {
    if (indexMapCache == null)
    {
      // Double-checked init under the class lock. The field is not volatile, so only the lock
      // keeps two threads from both building the map.
      synchronized (this.getClass())
      {
        if (indexMapCache == null)
        {
          HashMap result = new HashMap();
          HashMap superFields = super.getIndecialMap();
          result.putAll(superFields);
          int base = superFields.size();
          result.put("Index", new Integer(base++));
          indexMapCache = result;
        }
      }
    }
    return indexMapCache;
  }

  private void initIndex()
  {
    index = new JetNumber(this, "Index");
    index.setEditFlag(0);
    index.setCanChangeByBL(false);
  }

  //clear the text inherited from JetRptCTHdTextField
  private void clearText()
  {
    text.set((String)null);
  }

  //static variables are used for performance issue
  private static HashVector propGrpsCache = null;

  /**
   * The cache is built on the first editable call and then shared by every instance. Non-editable
   * objects get null.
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

      propGrpsCache = duplicatePropGrpsDesc(super.getPropGrpsDescDirectly());
      if (propGrpsCache == null)
      {
        propGrpsCache = new HashVector();
      }

      List vPropName = (List) propGrpsCache.get("Others");
      // Removes the entry that the parent method added to Others, so the label's groups do not
      // list it.
      vPropName.remove("SuppressAggreate");

      //make Accessibility the last item
      String key = "Accessibility";
      // Removing and putting the key again moves Accessibility to the end of the group order.
      List vPropName1 = (List) propGrpsCache.get(key);
      propGrpsCache.remove(key);
      propGrpsCache.put(key, vPropName1);

      return propGrpsCache;
    }
    else
    {
      return null;
    }

  }

}
