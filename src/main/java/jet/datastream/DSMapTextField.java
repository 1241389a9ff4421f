package jet.datastream;

public class DSMapTextField extends DSField {
}
