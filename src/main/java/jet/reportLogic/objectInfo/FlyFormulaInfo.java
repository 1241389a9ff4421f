package jet.reportLogic.objectInfo;

public class FlyFormulaInfo {
}
