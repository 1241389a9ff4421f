package jet.report;

public class JetRptMultiValueContainer extends JetRptDataContainer {
}
