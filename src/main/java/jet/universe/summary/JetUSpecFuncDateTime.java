package jet.universe.summary;

import jet.controls.JetNumber;
import jet.controls.JetString;
import jet.formula.SpecFormulaDateTime;
import jet.formula.SpecFormulaInfo;

/**
 * A special function that groups dates and times by ranges of a unit: every interNum units
 * counted from the bench point. The unit is a unit number of SpecFormulaDateTime; the interval
 * and the bench point are kept as text, as they are entered.
 */
public class JetUSpecFuncDateTime extends JetUSpecFuncInfo {
    /**
     * The defaults "1" and "0" match the fallbacks used when the text is not a number.
     */
    public JetString interNum = new JetString(this, "InterNum", "1");
    public JetNumber unit = new JetNumber(this, "Unit");
    public JetString benchPoint = new JetString(this, "BenchPoint", "0");

    public JetUSpecFuncDateTime() {
    }

    public String getInterNum() {
        return interNum.get();
    }

    public void setInterNum(String num) {
        interNum.set(num);
    }

    public int getUnit() {
        return unit.get();
    }

    public void setUnit(int u) {
        unit.set(u);
    }

    public String getBenchPoint() {
        return benchPoint.get();
    }

    public void setBenchPoint(String point) {
        benchPoint.set(point);
    }

    /** The interval and the unit number, as "interNum unit". */
    public String getSimpleDesc() {
        // The unit is given as its number, not a name. For example, 3 and unit 2 give "3 2".
        return getInterNum() + " " + getUnit();
    }

    protected JetUSpecFuncInfo newInstance() {
        return new JetUSpecFuncDateTime();
    }

    /** The interval is 1 and the bench point 0 when their text is not a number. */
    protected SpecFormulaInfo createSpecFormulaInfo() {
        // keepNullGroup and otherGroupName are set afterwards by toSpecFormulaInfo.
        SpecFormulaDateTime dt = new SpecFormulaDateTime();
        dt.setUnit(getUnit());
        // Surrounding blanks are trimmed, so " 15 " gives 15, while "1.5", "" or null give 1. Zero
        // and negative numbers are passed on as they are.
        dt.setInterval(parseInt(getInterNum(), 1));
        dt.setBenchmarkPoint(parseLong(getBenchPoint(), 0L));
        return dt;
    }

    /**
     * A null or unparsable text gives def rather than an exception.
     */
    private static int parseInt(String s, int def) {
        try {
            return s == null ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static long parseLong(String s, long def) {
        try {
            return s == null ? def : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public String getInstancePrefix() {
        return "SpecFuncDateTime";
    }
}
