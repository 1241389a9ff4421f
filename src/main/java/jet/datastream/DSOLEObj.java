package jet.datastream;

public class DSOLEObj extends JRVisiableResult {
}
