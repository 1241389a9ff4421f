package jet.datastream;

public class DSArea extends DSContainer {
}
