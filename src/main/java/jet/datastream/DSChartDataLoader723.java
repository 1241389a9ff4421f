package jet.datastream;

import java.io.DataInput;
import java.io.IOException;

/**
 * Data loader of a chart read from a result stream of an old version (up to
 * 262145): the data follows the chart's properties there as a ready flag and
 * the data block, both as DSChartPlatform writes them.
 */
public class DSChartDataLoader723 extends DSChartDataLoader {

	public DSChartDataLoader723(DSChartPlatform platform) {
		super(platform);
	}

	/**
	 * Reads the ready flag and, when set, the categories, series and values
	 * of the chart.
	 */
	public void load(DataInput input, DSDataStreamable o) throws IOException {
		// The flag comes first. When it is false, nothing more is read for the chart's data.
		platform.setDataReady(input.readBoolean());
		if (platform.isDataReady())
			platform.readData(input);
	}
}
