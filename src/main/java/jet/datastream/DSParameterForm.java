package jet.datastream;

public class DSParameterForm extends DSContainer {
}
