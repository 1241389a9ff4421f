package jet.datastream;

/**
 * The description of one level of the groups of a result: the column it
 * groups by (name and index) and the indexes of the levels below it.
 */
public class DSGroupModel {

    private int[] subModels;
    private int colIndex;
    private String groupBy;

    public DSGroupModel(int[] subModels, int colIndex) {
        // The array is kept as given, not copied. groupBy stays null until setGroupBy is called.
        this.subModels = subModels;
        this.colIndex = colIndex;
    }

    public int[] getSubModels() {
        return subModels;
    }

    public int getColIndex() {
        return colIndex;
    }

    public void setGroupBy(String name) {
        groupBy = name;
    }

    public String getGroupBy() {
        return groupBy;
    }
}
