package jet.datastream;

public class DSChartShowValueInfo extends JRVisiableResult {
}
