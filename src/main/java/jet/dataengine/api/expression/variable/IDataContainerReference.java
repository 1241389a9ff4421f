package jet.dataengine.api.expression.variable;

/**
 * A reference to a field that also carries the field's data type.
 */
public interface IDataContainerReference extends IReference {
	/** The data type of the referenced field, 0 when it is not known. */
	int getDataType();

	void setDataType(int dataType);
}
