package jet.datastream;

public class DSLabel extends DSField {
}
