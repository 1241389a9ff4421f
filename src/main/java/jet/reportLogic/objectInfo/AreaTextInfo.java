package jet.reportLogic.objectInfo;

public class AreaTextInfo {
}
