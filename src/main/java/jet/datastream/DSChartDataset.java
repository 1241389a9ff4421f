package jet.datastream;

public class DSChartDataset {
}
