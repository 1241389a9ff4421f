package jet.reportLogic.objectInfo;

public class FormattedInfo {
}
