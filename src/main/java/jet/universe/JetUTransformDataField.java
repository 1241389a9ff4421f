/*
 * Holds one field of a transform relation model as catalog properties: its type description and
 * where in the XML its values come from. toTransformDataField copies the type description into a
 * data service field. The xpath, absolute xpath and mapping type are not copied there;
 * JetUTransformRelationModel reads them to build the mapping rule of the field.
 */
package jet.universe;

import com.mirevo.dataservice.schema.relational.TransformDataField;

import jet.controls.JetBoolean;
import jet.controls.JetNumber;
import jet.controls.JetString;

/**
 * A field of a transform relation model as kept in the catalog: its type and the XML node its
 * values are read from (xpath relative to the row node, and absolute).
 */
public class JetUTransformDataField extends JetUResourceEntity {
    public JetNumber dataType = new JetNumber(this, "DataType");
    public JetNumber baseDataType = new JetNumber(this, "BaseDataType", -1);
    public JetNumber precision = new JetNumber(this, "Precision");
    public JetNumber scale = new JetNumber(this, "Scale");
    /**
     * A field starts as nullable unless its saved form says otherwise.
     */
    public JetNumber nullable = new JetNumber(this, "Nullable", java.sql.DatabaseMetaData.columnNullable);
    public JetBoolean currency = new JetBoolean(this, "Currency", false);
    public JetString xpath = new JetString(this, "XPath");
    public JetString absoluteXpath = new JetString(this, "AbsoluteXPath");
    public JetNumber mappingType = new JetNumber(this, "MappingType");

    public JetUTransformDataField() {
    }

    public JetUTransformDataField(String fieldName) {
        super(fieldName, "");
    }

    /**
     * The field's name is its resource name, so renaming the resource renames the data service
     * field too.
     */
    public String getFldName() {
        return getResourceName();
    }

    public int getDataType() {
        return dataType.get();
    }

    public int getBaseDataType() {
        return baseDataType.get();
    }

    public int getPrecision() {
        return precision.get();
    }

    public int getScale() {
        return scale.get();
    }

    public int getNullable() {
        return nullable.get();
    }

    public boolean isCurrency() {
        return currency.get();
    }

    /** The field of the data service model. */
    TransformDataField toTransformDataField() {
        // A new data service field is made on each call. The caller sets its model and index.
        TransformDataField field = new TransformDataField(getFldName());
        field.setDataType(getDataType());
        field.setBaseType(getBaseDataType());
        field.setPrecision(getPrecision());
        field.setScale(getScale());
        field.setIsNullable(getNullable());
        field.setCurrency(isCurrency());
        return field;
    }
}
