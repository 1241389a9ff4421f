package jet.textobj;

/**
 * A prop that takes one of several keywords (as the alignment ql, qc, qr, qj), or, without a
 * keyword template, a keyword that is on or off. A keyword may carry a parameter, the flag.
 */
public class FlagProp extends Prop {
	KwdTmpl flagTmpl;

	public FlagProp(String propName, KwdTmpl flagTmpl) {
		super(propName, FLAG);
		this.flagTmpl = flagTmpl;
	}

	public final KwdTmpl getFlagTmpl() {
		return flagTmpl;
	}

	/**
	 * The id of the keyword whose mapping name (or keyword) is the value; without a template 1 for
	 * "on" and 0 for "off"; otherwise -1.
	 */
	public int getOrgValue(String value) {
		if (flagTmpl != null)
			return flagTmpl.getIdByMappingName(value);
		// Without a template, "on"/"true" and "off"/"false" are accepted in any case.
		if ("on".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value))
			return 1;
		if ("off".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value))
			return 0;
		return -1;
	}
}
