package jet.dataengine.groupengine;

import java.util.Vector;

import jet.connect.Groupable;
import jet.dataengine.api.dbbuffer.JRecord;

/**
 * The leaf groups of a leaf level in the order they were made. A record of the buffer carries the
 * place of its leaf group here in cell 0; refreshing the record fills the cells of the database
 * fields of the levels above from its groups.
 */
public class LeafGroupList implements Groupable, Cloneable {
	private GroupModel leafModel;
	private Vector leafGroups = new Vector();

	public LeafGroupList(LeafGroupModel model) {
		this.leafModel = model;
		// The list stores itself in the model through setList, so the getList methods of both
		// models rely on this call and do not keep the list they make.
		model.setList(this);
	}

	public LeafGroupList(ParaLeafGroupModel model) {
		this.leafModel = model;
		model.setList(this);
	}

	public GroupModel getLeafModel() {
		return leafModel;
	}

	/** The leaf groups; the report engine adds the groups it lays out again to a copy. */
	public Vector getLeafGroups() {
		return leafGroups;
	}

	/** Adds the group and returns its place. */
	synchronized int add(LeafGroup group) {
		leafGroups.addElement(group);
		// The place is the key getValues takes. Groups are only appended here, so a place never
		// changes until clear.
		return leafGroups.size() - 1;
	}

	synchronized void clear() {
		// This assigns a new vector rather than emptying the old one, so a vector returned earlier
		// by getLeafGroups keeps its groups.
		leafGroups = new Vector();
	}

	/** Fills the record from the groups of the leaf group at the place key, from the leaf up. */
	public void getValues(int key, JRecord record) {
		// A key out of range leaves the record untouched. The walk up ends at the first parent
		// that is not a GroupImpl, which is null at the root.
		Object group = key >= 0 && key < leafGroups.size() ? leafGroups.elementAt(key) : null;
		for (Object g = group; g instanceof GroupImpl; g = ((GroupImpl) g).parent)
			((GroupImpl) g).putValues(record);
	}

	/** Fills the record from the groups of the leaf group holding the record's position. */
	public void getValuesByRecordNumber(JRecord record) {
		int position = record.getPosition();
		for (int i = 0; i < leafGroups.size(); i++) {
			Object g = leafGroups.elementAt(i);
			if (g instanceof LeafGroup && ((LeafGroup) g).getRecordIndexs().contains(position)) {
				getValues(i, record);
				return;
			}
		}
	}

	/** A list of the same groups that can be added to on its own. */
	public Object clone() {
		try {
			LeafGroupList copy = (LeafGroupList) super.clone();
			// super.clone would share the vector. Copying it lets each list be added to on its
			// own, while the groups themselves stay shared.
			copy.leafGroups = new Vector(leafGroups);
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}
}
