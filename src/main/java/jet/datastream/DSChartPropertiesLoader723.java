package jet.datastream;

public class DSChartPropertiesLoader723 {
}
