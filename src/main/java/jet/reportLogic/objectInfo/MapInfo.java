package jet.reportLogic.objectInfo;

public class MapInfo {
}
