package jet.datastream;

public class DSInputControlObject extends JRVisiableResult {
}
