/*
 * Represents one cross-tab cell where an x node meets a y node. Each public constructor registers
 * the group in a shared Hashtable under makeKey(x, y), so it can be found again from its node
 * pair. A group keeps raw records and aggregated values. aggregateNode fills those values in one
 * of four steps, while traverse drives node walks by pushing a fixed argument frame onto a shared
 * stack.
 */
package jet.crosstab;

import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import jet.util.DbRecordable;
import jet.util.DbValueable;
import jet.util.IntKeyHashtable;

public class CTGroup {
	private CTNode x, y;

	DbValueable[] values;
	private String key;
	CTAggregater aggregater;
	Vector recs;
	
	/**
	 * Boxed step and mode values are looked up here, so traverse pushes the same Integer instances
	 * each time.
	 */
	static IntKeyHashtable stepIds = new IntKeyHashtable(10);
	static {
		stepIds.put(1, new Integer(1));
		stepIds.put(2, new Integer(2));
		stepIds.put(3, new Integer(3));
		stepIds.put(4, new Integer(4));
		stepIds.put(-1, new Integer(-1));
	}

	static IntKeyHashtable aggModes = new IntKeyHashtable(3);
	static {
		aggModes.put(-1, new Integer(-1));
		aggModes.put(1, new Integer(1));
		aggModes.put(0, new Integer(0));
	}

	private CTGroup() {
	}

	public CTGroup(CTNode x, CTNode y, Hashtable hashtable, CTAggregater aggregater) {
		this.x = x;
		this.y = y;
		this.key = makeKey(x, y);
		hashtable.put(key, this);
		this.aggregater = aggregater;
	}

	public CTGroup(CTNode x, CTNode y, Hashtable hashtable, DbValueable[] values) {
		this.x = x;
		this.y = y;
		this.key = makeKey(x, y);
		hashtable.put(key, this);
		this.values = values;
	}

	CTAggregater getAggregater(){
		return this.aggregater;
	}
	
	final void setValues(DbValueable[] values) {
		this.values = values;
		this.x.onGroupValuesSet();
		this.y.onGroupValuesSet();	
	}
	
	final DbValueable[] getValues(){
		return this.values;
	}
	
	final public DbValueable valAt(int index){
		return this.values[index];
	}
	
	final public void  setValAt(DbValueable val, int index){
		this.values[index] = val;
	}

	public String toString() {
		return "(" + x + "-" + y + ")";
	}

	final public CTNode xnode() {
		return x;
	}

	final public CTNode ynode() {
		return y;
	}

	/**
	 * Pushes six entries: the step, the node held fixed, the group table, the direction flag, the
	 * mode and TRUE, in that order. It then walks the other node's subtree, with the table fourth
	 * from the top where aggregateNode reads it, and pops all six so the caller's stack depth is
	 * restored.
	 */
	void traverse(boolean traverseXY, int aggMode, Hashtable table, int aggStep, Stack argStack) {
		argStack.push(stepIds.get(aggStep));
		argStack.push(traverseXY ? y : x);
		argStack.push(table);
		argStack.push(traverseXY ? Boolean.TRUE : Boolean.FALSE);
		argStack.push(aggModes.get(aggMode));
		argStack.push(Boolean.TRUE);
		if (traverseXY) {
			x.traverse(aggMode, 1, argStack, false);
		} else {
			y.traverse(aggMode, 1, argStack, false);
		}
		argStack.pop();
		argStack.pop();
		argStack.pop();
		argStack.pop();
		argStack.pop();
		argStack.pop();
	}

	void aggregateNode(int aggStep, Stack argStack) {
		int xLen, yLen;
		// the group table lies fourth from the top of the argument stack
		Hashtable groupTable = (Hashtable)argStack.elementAt(argStack.size() - 4);

		switch (aggStep) {
		case 1:
			this.setValues(aggregater.getResults());
			break;
		case 2:
			xLen = x.getChildrenSize();
			yLen = y.getChildrenSize();
			if(xLen==0&&yLen==0){
				this.setValues(aggregater.getResults());
				return;
			}
			// Steps 2 and 3 reset the aggregater at the bottom of the stack, which step 4 also
			// feeds.
			CTAggregater agr = (CTAggregater) argStack.elementAt(0);
			agr.reset();
			// CALCULATE NOT LEAF X NODE
			if( yLen == 0 || (xLen<yLen&&xLen>0)){
				for (int i = 0; i < xLen; i++) {
					CTGroup group = CTCrossTab.findGroup(groupTable, x.childAt(i), y);
					if (group != null) {
						agr.aggregate(group.getValues());
					}
				}
			}else {
				for (int i = 0; i < yLen; i++) {
					CTGroup group = CTCrossTab.findGroup(groupTable, x, y.childAt(i));
					if (group != null) {
						agr.aggregate(group.getValues());
					}
				}
			}
			this.setValues(agr.getResults());
			break;
		case 3:
			agr = (CTAggregater) argStack.elementAt(0);
			agr.reset();

			// CALCULATE NOT LEAF Y NODE
			traverse(true, 1, groupTable, 4, argStack);

			this.setValues(agr.getResults());
			break;
		case 4:
			// CALCULATE LEAF GROUP
			if (x.isLeaf() && y.isLeaf()) {
				CTAggregater a = (CTAggregater) argStack.elementAt(0);

				Vector recs = this.getRecs();
				for (int j = 0, size = recs.size(); j < size; j++) {
					a.aggregate((DbRecordable) recs.elementAt(j));
				}
			}
			break;
		}
	}

	final public void addRec(DbRecordable r){
		if(this.recs==null){
			this.recs = new Vector();
		}
		this.recs.addElement(r);
	}
	
	/**
	 * Appends without creating the list, so the one-argument form must have run first; with
	 * needAgg the record also goes into this group's own aggregater.
	 */
	final public void addRec(DbRecordable r,boolean needAgg){
		this.recs.addElement(r);
		if(needAgg){
			this.aggregater.aggregate(r);
		}
	}
	
	final public DbRecordable recAt(int index){
		return (DbRecordable)this.recs.elementAt(index);
	}
	
	final public int recSize(){
		return this.recs.size();
	}
	
	final public Vector getRecs(){
		return this.recs;
	}
	
	public String aggResultsToString() {
		if (values == null) {
			return "";
		}

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(values[i].toString());
		}
		return sb.toString();
	}

	/**
	 * Builds "x->y" from both objects' toString, so nodes that print alike share a key.
	 */
	final static String makeKey(Object x, Object y) {
		StringBuffer sb = new StringBuffer(x.toString());
		sb.append("->").append(y.toString());
		return sb.toString();
	}
}
