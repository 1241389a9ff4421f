/*
 * Definition of one cross-tab aggregate. It holds the function name, the field it applies to, and
 * the Index that aggregate fields match on to find it, along with a label, MDMName, BLColumnName
 * and a based field. As a CTAggDef it always reports itself as not distributive, and canBeBrowse
 * is false.
 */
package jet.report;

import java.util.HashMap;

import jet.controls.JetBLColumnName;
import jet.controls.JetColumnName;
import jet.controls.JetNumber;
import jet.controls.JetString;
import jet.crosstab.CTAggDef;

public class JetRptCTAggInfo extends JetRptObject implements CTAggDef {
  public JetString aggFunc, field;

  public JetNumber index;
  public JetString label;
  public JetString mDMName;
  public JetBLColumnName blColumnName;
  /**
   * Kept private and reached only through getBasedField and setBasedField.
   */
  private JetString basedField;


  public JetRptCTAggInfo() {
    super();
    initLabelsAndNames();
    initAggFields();
  }

  /**
   * A fixed prefix whatever the function or field, unlike JetRptCTAggField, which derives its
   * prefix from this object.
   */
  public String getInstancePrefix() {
    return "CTAggInfo"; //$NON-NLS-1$
  }

  public int getIndex() {
    return index.get();
  }

  public boolean canBeBrowse() {
    return false;
  }

  public boolean isDistributive() {
    return false;
  }

  /**
   * Returns the field property, stored under the name "RelativeField".
   */
  public String getRelativeField() {
    return field.get();
  }

  public String getBasedField() {
    return basedField.get();
  }

  public void setBasedField(String b) {
    basedField.set(b);
  }

  private static HashMap indecialMapCache = null;

  /**
   * Keys follow the n superclass entries: Index n, BasedField n+1, BLColumnName n+2, MDMName n+3,
   * RelativeField n+4, Label n+5, Function n+6. The map is built once per class under the class
   * lock.
   */
  public HashMap getIndecialMap() {
    if (indecialMapCache == null) {
      synchronized (this.getClass()) {
        if (indecialMapCache == null) {
          HashMap map = new HashMap();
          HashMap supers = super.getIndecialMap();
          map.putAll(supers);
          int i = supers.size();

          map.put("Index", new Integer(i++)); //$NON-NLS-1$

          map.put("BasedField", new Integer(i++)); //$NON-NLS-1$

          map.put("BLColumnName", new Integer(i++)); //$NON-NLS-1$
          map.put("MDMName", new Integer(i++)); //$NON-NLS-1$

          map.put("RelativeField", new Integer(i++)); //$NON-NLS-1$
          map.put("Label", new Integer(i++)); //$NON-NLS-1$
          map.put("Function", new Integer(i++)); //$NON-NLS-1$

          indecialMapCache = map;
        }
      }
    }

    return indecialMapCache;
  }

  private void initLabelsAndNames() {
    label = new JetString(this, "Label"); //$NON-NLS-1$

    mDMName = new JetString(this, "MDMName"); //$NON-NLS-1$
    blColumnName = new JetBLColumnName(this, "BLColumnName", null); //$NON-NLS-1$

    basedField = new JetString(this, "BasedField"); //$NON-NLS-1$
  }

  /**
   * field is a JetColumnName held in a JetString reference; aggFunc stays editable.
   */
  private void initAggFields() {
    aggFunc = new JetString(this, "Function"); //$NON-NLS-1$
    field = new JetColumnName(this, "RelativeField"); //$NON-NLS-1$
    index = new JetNumber(this, "Index"); //$NON-NLS-1$
    // field and index are read-only
    field.setEditFlag(0);
    index.setEditFlag(0);
  }
}
