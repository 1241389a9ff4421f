package jet.report.gmap;

import jet.report.JetRptDataContainer;

public class JetRptGMap extends JetRptDataContainer {
}
