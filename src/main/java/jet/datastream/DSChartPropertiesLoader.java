package jet.datastream;

public interface DSChartPropertiesLoader {
}
