package jet.datastream;

public class DSControlSymbol extends JRVisiableResult {
}
