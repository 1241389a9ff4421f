package jet.datastream;

public class DSChartDataLoader723 {
}
