package jet.datastream;


/**
 * One group of a result (a value of a group level), with the group above
 * it, for drilling down by group.
 */
public class DSLeafGroup {

    private int index;
    private DSGroupModel model;
    private Object groupName;
    private DSLeafGroup parent;

    public DSLeafGroup(int index, DSGroupModel model, Object groupName) {
        this.index = index;
        this.model = model;
        this.groupName = groupName;
    }

    public int getIndex() {
        return index;
    }

    public DSGroupModel getModel() {
        return model;
    }

    public Object getGroupName() {
        return groupName;
    }

    public void setParent(DSLeafGroup parent) {
        this.parent = parent;
    }

    public DSLeafGroup getParent() {
        return parent;
    }

    /**
     * the group values from the outermost group down to this one, joined by "/".
     */
    public String getPath() {
        // A null group value gives an empty segment. With parent "East", "Q1" gives "East/Q1" and
        // null gives "East/". The path is rebuilt through every parent on each call.
        String name = groupName == null ? "" : groupName.toString();
        return parent == null ? name : parent.getPath() + "/" + name;
    }
}
