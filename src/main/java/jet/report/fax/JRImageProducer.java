package jet.report.fax;

public interface JRImageProducer {
}
