package jet.datastream;

public class DSChartPlatformChild extends DSContainer {
}
