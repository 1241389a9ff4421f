package jet.report;

import jet.controls.JetBoolean;
import jet.controls.JetColumnName;
import jet.controls.JetString;

/**
 * A condition on the records of a group: the group is kept when the function (Min, Max or
 * Exist) of DBField, compared by Oper with Exp2 on Exp1, holds, negated by Not; More joins it
 * to the next condition ("and"/"or").
 */
public class JetRptGroupFilter extends JetRptObject {

    /**
     * The values Func takes; a new filter starts with EXIST.
     */
    public static final String MIN = "Min";
    public static final String MAX = "Max";
    public static final String EXIST = "Exist";

    /**
     * When true, negates the whole condition; false by default.
     */
    public JetBoolean not;
    public JetColumnName dbField;
    public JetColumnName exp1;
    public JetString oper;
    public JetString exp2;
    public JetString func;
    public JetString more;

    public JetRptGroupFilter() {
        not = new JetBoolean(this, "Not", false);
        dbField = new JetColumnName(this, "DBField");
        exp1 = new JetColumnName(this, "Exp1");
        oper = new JetString(this, "Oper");
        exp2 = new JetString(this, "Exp2");
        func = new JetString(this, "Func", EXIST);
        more = new JetString(this, "More");
    }

    /**
     * A fixed prefix, the same for every group filter.
     */
    public String getInstancePrefix() {
        return "GroupFilter";
    }
}
