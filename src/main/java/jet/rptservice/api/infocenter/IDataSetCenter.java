package jet.rptservice.api.infocenter;

import jet.reportset.JetRptDataSet;
import jet.rptservice.engine.accessor.cube.CubeModel;

/**
 * The center of one data set of a report set while it runs: its data set, cube and the
 * mapping names its views use.
 */
public interface IDataSetCenter {

	/**
	 * needRefreshCube and needInitCubeQuery concern this cube, apart from the data set's query.
	 */
	CubeModel getCubeModel();

	boolean needRefresh();

	boolean needRefreshCube();

	boolean needInitCubeQuery();

	boolean needInitQuery();

	JetRptDataSet getDataSet();

	String getDataSetName();

	String[] getMappingNames(int type);

	void clear();
}
