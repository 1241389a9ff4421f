package jet.reportset;

import java.util.List;
import java.util.Vector;

import jet.controls.JetString;
import jet.controls.JetVector;

/**
 * A data set whose query is built on demand from the fields the reports map, joined by
 * the joins it names.
 */
public class JetRptOnDemandDataSet extends JetRptQueryDataSet {

    public JetString onDemandQueryName;
    public JetVector joinNames;

    public JetRptOnDemandDataSet() {
        super();
        onDemandQueryName = new JetString(this, "OnDemandQueryName");
        joinNames = new JetVector(this, "JoinNames");
    }

    public String getInstancePrefix() {
        return "OnDemandDataSet";
    }

    public void setOnDemandQueryName(String name) {
        onDemandQueryName.set(name);
    }

    public String getOnDemandQueryName() {
        return onDemandQueryName.get();
    }

    /**
     * Both the getter and setter use OnDemandQueryName and leave the inherited QueryName property
     * alone.
     */
    public String getQueryName() {
        return getOnDemandQueryName();
    }

    public void setQueryName(String name) {
        setOnDemandQueryName(name);
    }

    public List getJoinNames() {
        Vector v = joinNames.get();
        // Never null; returns the stored vector itself when present.
        return v == null ? new Vector() : v;
    }
}
