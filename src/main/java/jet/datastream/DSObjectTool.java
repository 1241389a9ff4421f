package jet.datastream;

public class DSObjectTool {
}
