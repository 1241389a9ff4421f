package jet.datastream.chartConditionFC.cache;

public class ConditionalExportTimeInfo {
}
