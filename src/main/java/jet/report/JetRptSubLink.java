/*
 * Link condition between a main column and a sub column, joined by a comparison operator. The
 * condition is held as string properties, together with two JetBLColumnName properties. The
 * default constructor takes the first entry of DbValueComparer.strOper as its operator, and the
 * three-argument constructor sets column, operator and column directly. The object reports that it
 * cannot be browsed, and its text form appends the condition in parentheses.
 */
package jet.report;

import java.util.HashMap;

import jet.controls.JetBLColumnName;
import jet.controls.JetColumnName;
import jet.controls.JetString;
import jet.util.DbValueComparer;

public class JetRptSubLink extends JetRptObject {
    public JetString mainColumn;
    public JetString subColumn;
    public JetString operator;
    public JetBLColumnName blMainColumn;
    public JetBLColumnName blSubColumn;

    public JetRptSubLink() {
        // Both constructors must create the properties before assigning any value, because the
        // fields are null until then.
        initBLColumns();
        initColumns();
        operator.set(DbValueComparer.strOper[0]);
    }

    public JetRptSubLink(String mainCol, String o, String subCol) {
        initBLColumns();
        initColumns();
        this.mainColumn.set(mainCol);
        this.operator.set(o);
        this.subColumn.set(subCol);
    }

    public  boolean canBeBrowse(){
        return false;
    }
    public String getInstancePrefix() {
        return "SubLink";
    }

    public String toString() {
        String text = super.toString();
        // The property objects are joined through their own toString, not through get().
        text += "(" + mainColumn + " " + operator + " " + subColumn + ")";
        return text;
    }

    public String getMainColumn() {
        return mainColumn.get();
    }

    public String getSubColumn() {
        return subColumn.get();
    }

    public String getOperator() {
        return operator.get();
    }

    private static HashMap indecialMapCache = null;

    public HashMap getIndecialMap() {
        if(indecialMapCache == null) {
            synchronized(getClass()) {
                if(indecialMapCache == null) {
                    HashMap ret = new HashMap();
                    
                    HashMap map = super.getIndecialMap();

                    ret.putAll(map);

                    // The BL keys are numbered before the plain columns. With 10 parent entries,
                    // BLMainColumn gets 10, BLSubColumn 11, MainColumn 12, SubColumn 13 and
                    // Operator 14.
                    int i = map.size();

                    ret.put("BLMainColumn", new Integer(i++));
                    ret.put("BLSubColumn", new Integer(i++));

                    ret.put("MainColumn", new Integer(i++));
                    ret.put("SubColumn", new Integer(i++));
                    ret.put("Operator", new Integer(i++));

                    indecialMapCache = ret;
                }
            }
        }

        return indecialMapCache;
    }

    private void initBLColumns() {
        blMainColumn = new JetBLColumnName(this, "BLMainColumn");
        blSubColumn = new JetBLColumnName(this, "BLSubColumn");            
    }

    private void initColumns() {
        // mainColumn is created as a JetColumnName while subColumn and operator are plain
        // JetString objects.
        mainColumn = new JetColumnName(this, "MainColumn");
        subColumn = new JetString(this, "SubColumn");
        operator = new JetString(this, "Operator");
    }
}
