package jet.datastream;

public class DSMultiValueContainer extends DSContainer {
}
