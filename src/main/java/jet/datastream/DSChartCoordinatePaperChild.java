package jet.datastream;

public class DSChartCoordinatePaperChild extends JRVisiableResult {
}
