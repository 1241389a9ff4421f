package jet.dataengine.api;

public class SortObject {
}
