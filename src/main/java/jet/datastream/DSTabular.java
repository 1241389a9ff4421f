package jet.datastream;

public class DSTabular extends DSContainer {
}
