package jet.reportLogic.objectInfo;

public class FlyMeasureInfo {
}
