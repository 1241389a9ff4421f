package jet.dataengine.api.query;

public class SpecialFields {
}
