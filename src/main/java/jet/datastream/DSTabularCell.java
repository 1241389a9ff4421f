package jet.datastream;

public class DSTabularCell extends DSContainer {
}
