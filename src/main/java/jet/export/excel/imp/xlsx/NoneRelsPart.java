package jet.export.excel.imp.xlsx;

/**
 * A part that is the target of a relationship: its name in the folder of its kind, the target
 * name and relationship type the part relating to it writes, and its own relationships part,
 * made when first asked for.
 */
abstract class NoneRelsPart extends Part {
	/** the file name of the part ("sheet1.xml") */
	protected String partNameSuffix;
	private RelsPart rels;

	NoneRelsPart(OPCPackage pack, String partNameSuffix) {
		super(pack);
		this.partNameSuffix = partNameSuffix;
	}

	/** @param create whether to make the part when there is none */
	RelsPart getRelsPart(boolean create) {
		// The relationships part is made the first time it is asked for with create set. Until
		// then getRelsPart(false) returns null.
		if (rels == null && create)
			rels = new RelsPart(pack, this);
		return rels;
	}

	/** the target, relative to the folder of the part relating to this one */
	public abstract String getTargetName();

	public abstract String getTargetType();

	public abstract boolean isExternal();
}
