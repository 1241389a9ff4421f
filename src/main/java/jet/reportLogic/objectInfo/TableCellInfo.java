package jet.reportLogic.objectInfo;

/**
 * The description of a table cell's format, handed from the designer to the table logic.
 */
public class TableCellInfo {
}
