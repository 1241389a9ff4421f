package jet.datastream;

public class DSSlider extends JRVisiableResult {
}
