package jet.reportLogic.objectInfo;

public class BusinessEntityInfo {
}
