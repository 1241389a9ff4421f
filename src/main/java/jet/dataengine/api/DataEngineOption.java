package jet.dataengine.api;

public class DataEngineOption {
}
