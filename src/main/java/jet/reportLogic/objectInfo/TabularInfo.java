package jet.reportLogic.objectInfo;

/**
 * The description a tabular object is made from, handed from the designer to the tabular logic.
 */
public class TabularInfo {
}
