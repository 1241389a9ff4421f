package jet.datastream.chartConditionFC.cache;

public class CacheShowValue_ConditionInfo {
}
