package jet.datastream;

public class ParagraphTools {
}
