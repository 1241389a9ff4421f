package jet.reportLogic.objectLogic.resourceLogic;

import jet.ireport.IReport;
import jet.report.JetRptDataContainer;
import jet.universe.JetUUniverse;

/**
 * Makes the resource info of a data container by walking its objects (see ResourceUtil).
 */
public class DataContainerInfoFactory extends ResourceUtil {

	public static DataContainerInfoFactory newInstance() {
		return new DataContainerInfoFactory();
	}

	/**
	 * The info of the container; with recursive, the sub containers are walked into infos of their
	 * own below it.
	 *
	 * @param excludeSection kept for the getters of the info, which take it per call
	 */
	public DataContainerInfo createDataContainerInfo(JetRptDataContainer dc, boolean excludeSection,
			boolean recursive) {
		// By default the Java formulas are reloaded.
		return createDataContainerInfo(dc, excludeSection, recursive, true);
	}

	/**
	 * @param needReloadJavaFormula whether the Java formulas of the data source are loaded to sort
	 * the names
	 */
	public DataContainerInfo createDataContainerInfo(JetRptDataContainer dc, boolean excludeSection,
			boolean recursive, boolean needReloadJavaFormula) {
		// initialize() runs before the walk on every call, so one instance can be reused for
		// several containers. excludeSection is not passed on here.
		initialize();
		// dc is passed as both the root and the current container, so the walk starts at the top.
		parseContainer(null, dc, dc, recursive, false, needReloadJavaFormula);
		return getRootInfo();
	}

	public DataContainerInfo createDataContainerInfo(JetUUniverse universe, IReport report, JetRptDataContainer dc,
			boolean excludeSection, boolean recursive, boolean needReloadJavaFormula) {
		initialize();
		parseContainer(universe, report, null, dc, dc, recursive, false, needReloadJavaFormula);
		return getRootInfo();
	}
}
