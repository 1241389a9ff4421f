package jet.datastream;

public class DSMap extends DSContainer {
}
