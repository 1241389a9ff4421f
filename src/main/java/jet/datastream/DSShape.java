package jet.datastream;

public class DSShape extends JRVisiableResult {
}
