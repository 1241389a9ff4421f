package jet.datastream;

public class DSChartConditional extends JRVisiableResult {
}
