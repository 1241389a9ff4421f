package jet.datastream;

public class DSNavigateControl extends DSContainer {
}
