package jet.universe;

import java.util.Vector;

import jet.controls.JetString;

/**
 * A stored procedure of a connection; its fields are the columns of its result.
 * The procedure is named in the database by its qualifier (catalog), owner
 * (schema) and name.
 */
public class JetUProcedure extends JetUQueriable {
    public JetString qualifier;
    public JetString owner;
    public JetString procedureName;

    public JetUProcedure() {
        super();
    }

    public JetUProcedure(String resourceName, String desc) {
        super(resourceName, desc);
    }

    /**
     * Fields set here must keep no initializer: this runs from the JetUResourceEntity constructor
     * before this class's field initializers, which would overwrite them.
     */
    void initProperties() {
        // Called first so the name, description, MaxRows and MaxDuration properties exist before
        // the procedure's own.
        super.initProperties();
        qualifier = new JetString(this, "Qualifier");
        owner = new JetString(this, "Owner");
        procedureName = new JetString(this, "ProcedureName");
    }

    public String getQualifier() {
        return qualifier.get();
    }

    public String getOwner() {
        return owner.get();
    }

    public String getProcedureName() {
        return procedureName.get();
    }

    /**
     * The parameters of the procedure (JetUProcParameter children), in order.
     */
    public Vector getParameters() {
        Vector v = new Vector();
        // A new vector each call; adding to or removing from it leaves the children unchanged.
        for (int i = 0; i < children.size(); i++)
            if (children.elementAt(i) instanceof JetUProcParameter)
                v.addElement(children.elementAt(i));
        return v;
    }

    /**
     * The connection the procedure belongs to, or null when it is in none.
     */
    public JetUConnection getConnection() {
        Object parent = getParent();
        // A parent of any other type also gives null.
        return parent instanceof JetUConnection ? (JetUConnection) parent : null;
    }

    /**
     * A copy of the procedure with copies of its fields, in no connection.
     */
    public JetUProcedure cloneEntity() {
        // Cast holds because deepDup makes an object of this same class.
        return (JetUProcedure) deepDup();
    }
}
