package jet.report;

public class JetRptControl extends JRObjectTemplate {
}
