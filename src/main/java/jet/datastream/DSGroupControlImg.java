package jet.datastream;

public class DSGroupControlImg extends JRVisiableResult {
}
