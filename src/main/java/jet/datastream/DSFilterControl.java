package jet.datastream;

public class DSFilterControl extends DSContainer {
}
