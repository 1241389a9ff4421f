package jet.report;

/**
 * The place of one report object in the grid a section is cut into: its position and size
 * and the object itself.
 */
public class Cell {
    public int x;
    public int y;
    public int width;
    public int height;
    public JetRptObject object;

    /**
     * Stores the values as given, without any checks.
     */
    public Cell(int x, int y, int width, int height, JetRptObject object) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.object = object;
    }
}
