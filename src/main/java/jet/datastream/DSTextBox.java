package jet.datastream;

public class DSTextBox extends DSContainer {
}
