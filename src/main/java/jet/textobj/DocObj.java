package jet.textobj;

/**
 * The body of a document: its docfmt (margins, background) and its sections.
 */
public class DocObj extends TextObj {

	/**
	 * Made through ObjTmpl.makeInst("doc"), which sets its template and prop slots.
	 */
	DocObj() {
	}
}
