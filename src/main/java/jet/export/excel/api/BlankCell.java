package jet.export.excel.api;

/**
 * A cell with a style and no value.
 */
public interface BlankCell extends ExcelCell
{
}
