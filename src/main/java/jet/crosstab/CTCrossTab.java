/*
 * Holds one cross tab built from its definition: the x and y root nodes, the body grid of groups,
 * the x and y header-cell grids and the aggregate values. The constructor creates a CTBuilder
 * bound to this instance, and build() delegates to it.
 */
package jet.crosstab;

import java.util.Hashtable;

import jet.connect.DbValue;

public class CTCrossTab {
	CTCrossTabDef definition;
	//this two apex nodes 
	CTRoot xRoot,yRoot;
	//this three members are 2 dimensional tables
	CTGroup[][] body;
	CTHdrCell[][] xHdr;
	CTHdrCell[][] yHdr;
	DbValue[][][] aggSpecFldValues;
	Hashtable groups;
	CTBuilder builder;
	
	public CTCrossTab(CTCrossTabDef def) {
		definition = def;
		
		builder = new CTBuilder(this);
	}
	
	public final CTCrossTabDef getCTDef(){
		return definition;
	}
	
	public final CTGroup[][] getBody() {
		return body;
	}

	public final DbValue[][][] getAggSpecFldValue(){
		return aggSpecFldValues;
	}
	
	final public CTHdrCell[][] getxHdr() {
		return xHdr;
	}

	final public CTHdrCell[][] getyHdr() {
		return yHdr;
	}

	final public CTRoot getxRoot() {
		return xRoot;
	}

	final public CTRoot getyRoot() {
		return yRoot;
	}

	public void build() {
		builder.build();
	}
	
	final public CTBuilder getBuilder(){
		return builder;
	}

	/**
	 * Looks up a group by the same "x->y" key that CTGroup registers itself under; returns null
	 * when there is no such group.
	 */
	final static CTGroup findGroup(Hashtable hashtable, CTNode xNode, CTNode yNode) {
		return (CTGroup)hashtable.get(CTGroup.makeKey(xNode, yNode));
	}
}
