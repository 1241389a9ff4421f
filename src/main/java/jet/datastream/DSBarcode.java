package jet.datastream;

public class DSBarcode extends DSField {
}
