package jet.datastream;

public class DSNavigateButton extends JRVisiableResult {
}
