package jet.datastream;

public class DSTOC extends DSContainer {
}
