package jet.reportLogic.objectInfo;

public class GeometryObjInfo {
}
