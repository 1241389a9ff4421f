package jet.textobj;

/**
 * A prop holding a sub obj of the template of the prop's name (as the chrfmt of a run).
 */
public class ObjProp extends Prop {

	public ObjProp(String propName) {
		// Its value is kept in the obj's objValues, at the slot ObjTmpl.add gives it.
		super(propName, OBJ);
	}
}
