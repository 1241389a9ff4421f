package jet.datastream;

public class DSMarker extends JRVisiableResult {
}
