package jet.datastream;

public class JetChartPropertyValues {
}
