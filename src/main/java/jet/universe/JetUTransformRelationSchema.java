package jet.universe;

import java.util.Vector;

import com.mirevo.dataservice.schema.relational.TransformRelationSchema;

import jet.JRException;

/**
 * The transform relation schema of an XML or web service connection as kept in the catalog; its
 * children are the models (JetUTransformRelationModel).
 */
public class JetUTransformRelationSchema extends JetUResourceContainer {
    /** Built once from the children, so joins added to it later stay with it. */
    private transient TransformRelationSchema schema;

    public JetUTransformRelationSchema() {
    }

    public JetUTransformRelationSchema(String schemaName) {
        super(schemaName, "");
    }

    public JetUTransformRelationModel[] getJetUTransformRelationModels() {
        Vector v = new Vector();
        for (int i = 0; i < children.size(); i++) {
            if (children.elementAt(i) instanceof JetUTransformRelationModel)
                v.addElement(children.elementAt(i));
        }
        JetUTransformRelationModel[] models = new JetUTransformRelationModel[v.size()];
        v.copyInto(models);
        return models;
    }

    /** The model with the name (case-sensitive), null when there is none. */
    public JetUTransformRelationModel getJetUTransformRelationModel(String modelName) {
        JetUTransformRelationModel[] models = getJetUTransformRelationModels();
        for (int i = 0; i < models.length; i++) {
            // Models with a null name are skipped, and a null modelName matches none.
            if (models[i].getResourceName() != null && models[i].getResourceName().equals(modelName))
                return models[i];
        }
        return null;
    }

    /** The schema of the data service, made from the models the first time it is asked for. */
    public TransformRelationSchema getTransformRelationSchema() throws JRException {
        // Built only once: models added or changed afterwards are not seen until the schema object
        // is recreated.
        if (schema == null) {
            TransformRelationSchema s = new TransformRelationSchema(getResourceName());
            JetUTransformRelationModel[] models = getJetUTransformRelationModels();
            for (int i = 0; i < models.length; i++)
                s.addRelationModel(models[i].toTransformRelationModel());
            // Assigned only after every model is built, so if one throws, schema stays null and
            // the next call tries again.
            schema = s;
        }
        return schema;
    }
}
