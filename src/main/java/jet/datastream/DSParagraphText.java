package jet.datastream;

public class DSParagraphText extends JRVisiableResult {
}
