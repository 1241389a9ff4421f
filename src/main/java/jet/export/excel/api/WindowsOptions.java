package jet.export.excel.api;

/**
 * The window options of a sheet (grid lines, frozen panes, zoom), made by the factory of the
 * workbook's format and set on a sheet.
 */
public interface WindowsOptions
{
}
