package jet.dataservice.api;

import jet.formula.JavaFormula;
import jet.rptservice.engine.infocenter.GoToInfo;

/**
 * Applies a go-to (drill, filter) to the groups of a group query.
 */
public class JGoToInfo extends JDataInfo {

	private GoToInfo goToInfo;

	private JavaFormula javaFormula;

	private boolean needReset;

	/**
	 * All values are kept as given; needReset decides whether the groups are reset before the
	 * go-to.
	 */
	public JGoToInfo(int groupQueryid, GoToInfo goToInfo, JavaFormula javaFormula, boolean needReset) {
		super(groupQueryid);
		this.goToInfo = goToInfo;
		this.javaFormula = javaFormula;
		this.needReset = needReset;
	}

	public GoToInfo getGoToInfo() {
		return goToInfo;
	}

	public JavaFormula getJavaFormula() {
		return javaFormula;
	}

	/** Whether the groups are reset before the go-to is applied. */
	public boolean isNeedReset() {
		return needReset;
	}
}
