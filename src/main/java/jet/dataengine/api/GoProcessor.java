package jet.dataengine.api;

public class GoProcessor {
}
