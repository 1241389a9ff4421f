package jet.dataengine.groupengine.group;

import com.mirevo.dataservice.relational.ResultSetAdapterRelationData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import jet.connect.DbColDesc;
import jet.dataengine.api.DSException;
import jet.dataengine.api.dbbuffer.RecordModelInfo;
import jet.dataengine8.dbbuffer.DbBufferDataImpl;
import jet.dataengine8.dbbuffer.RecordImpl;

/**
 * The records each name may read, as a result set: one row a name of a grant, of a group and of
 * a role, in that order and by name. Its columns are TYPE (GRANT, GROUP or ROLE), NAME and
 * RECORDS, the sorted record indexes joined by commas, a run of indexes given as its first, -1,
 * and its last.
 */
public class PLSResultSet extends ResultSetAdapterRelationData {
	public PLSResultSet(HashMap grantRecords, HashMap groupRecords, HashMap roleRecords) throws DSException {
		// build must run before super can be called, so it is static and gets the maps as one
		// array in grant, group, role order.
		super(build(new HashMap[] { grantRecords, groupRecords, roleRecords }).getRd());
	}

	private static DbBufferDataImpl build(HashMap[] results) throws DSException {
		String[] types = { "GRANT", "GROUP", "ROLE" };
		RecordModelInfo model = new RecordModelInfo(new DbColDesc[] { new DbColDesc("TYPE", 12, 5, 0, 0),
				new DbColDesc("NAME", 12, 254, 0, 1), new DbColDesc("RECORDS", 12, Integer.MAX_VALUE, 0, 1) });
		DbBufferDataImpl data = new DbBufferDataImpl(model, 0L, 0L);
		// The one row is refilled for each name, so each addRecord takes the cells as they stand
		// at that call.
		RecordImpl row = new RecordImpl(model);
		for (int t = 0; t < results.length; t++) {
			ArrayList names = new ArrayList(results[t].keySet());
			// Names sort in their natural order, so each map's keys must be mutually comparable,
			// and they are read as Strings below.
			Collections.sort(names);
			for (int i = 0; i < names.size(); i++) {
				int[] records = (int[]) results[t].get(names.get(i));
				StringBuffer text = new StringBuffer();
				// The indexes are written in their stored order; an empty array gives an empty
				// RECORDS text.
				for (int r = 0; r < records.length; r++) {
					if (r > 0)
						text.append(',');
					text.append(records[r]);
				}
				row.getCell(0).setValue(types[t]);
				row.getCell(1).setValue((String) names.get(i));
				row.getCell(2).setValue(text.toString());
				data.addRecord(row);
			}
		}
		data.finish();
		return data;
	}
}
