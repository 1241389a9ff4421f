package jet.dataengine8.dbbuffer;

import com.mirevo.api.datatypes.Types;
import com.mirevo.dataservice.api.schema.relational.JAttribute;
import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;
import com.mirevo.dataservice.relational.RelationMetaData;

import java.sql.ResultSetMetaData;

import jet.connect.DbColDesc;
import jet.dataengine.api.DSException;
import jet.dataengine.api.dbbuffer.JRecordModel;

/**
 * Converts between the column descriptions of data buffers (DbColDesc, with SQL types) and the
 * metadata of relations (with the types of com.mirevo.api.datatypes.Types). An array column is a
 * DbColDesc marked as array whose SQL type is that of its elements.
 */
public class MetaDataTool {

	/** The column descriptions of the relation's columns. */
	public static DbColDesc[] getCols(JRelationMetaData metaData) throws DSException {
		int n = metaData.getColumnCount();
		DbColDesc[] cols = new DbColDesc[n];
		// Relation metadata counts columns from 1, the array from 0.
		for (int i = 1; i <= n; i++) {
			int type = metaData.getColumnType(i);
			boolean array = type == Types.ARRAY;
			if (array)
				type = metaData.getAttribute(i).getBaseType();
			cols[i - 1] = new DbColDesc(metaData.getColumnName(i), Types.typeToSQLType(type), metaData.getPrecision(i),
					metaData.getScale(i), metaData.isNullable(i), array);
		}
		return cols;
	}

	/** The metadata of a relation with the columns of the record model. */
	public static RelationMetaData convert2RelationMetaData(JRecordModel model) {
		DbColDesc[] cols = model.getColDescs();
		JAttribute[] attributes = new JAttribute[cols.length];
		for (int i = 0; i < cols.length; i++)
			attributes[i] = new ColumnAttribute(cols[i]);
		return new RelationMetaData(attributes);
	}

	/** A column of a data buffer seen as an attribute. */
	private static class ColumnAttribute implements JAttribute {
		private final DbColDesc desc;

		ColumnAttribute(DbColDesc desc) {
			this.desc = desc;
		}

		public String getAliasName() {
			return desc.getColName();
		}

		public int getDataType() {
			// This inverts getCols: an array column goes back to ARRAY, and its SQL type gives the
			// base type.
			return desc.isArray() ? Types.ARRAY : Types.sqlTypeToType(desc.getSqlType());
		}

		public int getBaseType() {
			return Types.sqlTypeToType(desc.getSqlType());
		}

		public int getPrecision() {
			return desc.getPrecision();
		}

		public int getScale() {
			return desc.getScale();
		}

		public boolean isNullable() {
			// Only columnNoNulls counts as not nullable. An unknown nullability is taken as
			// nullable.
			return desc.getNullable() != ResultSetMetaData.columnNoNulls;
		}

		public boolean isCurrency() {
			return false;
		}

		public boolean isCaseSensitive() {
			return true;
		}

		public boolean isReadOnly() {
			return false;
		}
	}
}
