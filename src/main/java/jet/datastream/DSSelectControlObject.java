package jet.datastream;

public class DSSelectControlObject extends JRVisiableResult {
}
