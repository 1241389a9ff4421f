package jet.datastream;

public class DSAreaLabel extends DSField {
}
