package jet.reportLogic.objectInfo;

public class AreaInfo {
}
