package jet.datastream;

public class DSPicture extends JRVisiableResult {
}
