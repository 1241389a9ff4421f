package jet.report;

public class JetRptTextBox extends JetRptDataContainer {
}
