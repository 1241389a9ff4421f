package jet.datastream;

public class DSChartCoordinatepaper extends DSContainer {
}
