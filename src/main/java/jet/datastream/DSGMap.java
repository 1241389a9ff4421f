package jet.datastream;

public class DSGMap extends DSContainer {
}
