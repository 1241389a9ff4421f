package jet.datastream;

public class DSPolyLine extends JRVisiableResult {
}
