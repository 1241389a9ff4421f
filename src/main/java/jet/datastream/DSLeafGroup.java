package jet.datastream;

public class DSLeafGroup {
}
