package jet.datastream;

public interface DSChartDataLoader {
}
