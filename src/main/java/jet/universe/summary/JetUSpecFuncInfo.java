package jet.universe.summary;

import jet.controls.JetBoolean;
import jet.controls.JetObject;
import jet.controls.JetString;
import jet.dataengine.api.SumrySpecKeyTool;
import jet.formula.SpecFormulaInfo;

/**
 * The special function (group by range) of a catalog summary, kept as a child of the summary:
 * how the values are put into groups. Values in no range go to one group of their own, named
 * otherGroupName, when keepNullGroup is set. The run-time form is given by toSpecFormulaInfo.
 */
public abstract class JetUSpecFuncInfo extends JetObject {
    public JetBoolean keepNullGroup = new JetBoolean(this, "KeepNullGroup");
    public JetString otherGroupName = new JetString(this, "OtherGroupName");

    protected JetUSpecFuncInfo() {
    }

    /** A new special function of the same kind with the same settings. */
    public JetObject dup() {
        // The new instance starts with the defaults, and copyProperties then overwrites them with
        // this one's settings.
        JetUSpecFuncInfo copy = newInstance();
        JetObject.copyProperties(copy, this);
        return copy;
    }

    /** A new special function of the same kind, with the default settings. */
    protected abstract JetUSpecFuncInfo newInstance();

    /**
     * Whether the other special function puts values into the same groups: it is of the same kind
     * and has the same key.
     */
    public boolean isSimilar(JetUSpecFuncInfo other) {
        // The classes must be exactly equal, so a subclass is never similar to its parent even
        // when the keys match.
        return other != null && other.getClass() == getClass() && getKey().equals(other.getKey());
    }

    /** The key of the special function (see SumrySpecKeyTool), which summaries are matched by. */
    public String getKey() {
        // A new run-time form is built on every call, so the key always reflects the current
        // settings.
        return SumrySpecKeyTool.getSpecKey(toSpecFormulaInfo());
    }

    /** A short text telling the settings; the key unless the kind tells it otherwise. */
    public String getSimpleDesc() {
        return getKey();
    }

    /** The run-time form of the settings. */
    public SpecFormulaInfo toSpecFormulaInfo() {
        // The common settings are applied after the kind's own, so they override anything
        // createSpecFormulaInfo set for them.
        SpecFormulaInfo info = createSpecFormulaInfo();
        info.setKeepNullGroup(keepNullGroup.get());
        info.setOtherGroupName(otherGroupName.get());
        return info;
    }

    /** The run-time form of the settings of the kind. */
    protected abstract SpecFormulaInfo createSpecFormulaInfo();
}
