package jet.datastream;

public class DSGroupModel {
}
