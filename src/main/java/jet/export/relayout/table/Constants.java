package jet.export.relayout.table;

/**
 * Shared by the cells and rows of a table laid out again for export; the geometry and borders
 * of a cell are described by the classes that implement it.
 */
public interface Constants {
}
