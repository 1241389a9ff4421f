/*
 * Builds a file of nested lookup blocks from relational data. Rows are sorted by the level id
 * columns and then scanned once, and each level's distinct entries are collected in a buffer per
 * level. When a parent key changes, each deeper level's buffer is written as a result-set block,
 * and the block's start offset is stored in the trailing integer column of the parent's pending
 * record. The file ends with the offset of the top-level block and is wrapped in a ParameterCRD.
 */
package jet.dataservice.impl;

import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;
import com.mirevo.dataservice.relational.IRelationData;
import com.mirevo.dataservice.relational.ResultSetAdapterRelationData;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import jet.connect.DbColDesc;
import jet.connect.DbInteger;
import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.RecordConvertor;
import jet.dataengine.api.dbbuffer.RecordModelInfo;
import jet.dataengine.util.externalsort.MergerSort2;
import jet.dataengine8.dbbuffer.DbBufferDataAdapterRelation;
import jet.dataengine8.dbbuffer.DbBufferDataImpl;
import jet.dataengine8.dbbuffer.MetaDataTool;
import jet.dataengine8.dbbuffer.RecordImplCompareAble;
import jet.dataengine8.dbbuffer.RecordModel;
import jet.universe.resultfile.ResultSetTool;

public class ParameterCRDFactory {
	public static ParameterCRD createParameterCRD(IRelationData reld, List levels, File file) throws DSException, IOException {
		int levelCount = levels.size();
		int[] ids = new int[levelCount];
		int[] values = new int[levelCount];
		RecordModelInfo[] rmis = new RecordModelInfo[levelCount];
		RecordModelInfo[] rmits = new RecordModelInfo[levelCount];
		JRelationMetaData rmd = reld.getMetaData();
		DbColDesc[] cds = MetaDataTool.getCols(rmd);

		// Precision is capped on the shared descriptors, which every record model built below
		// reuses.
		for (int i = 0; i < cds.length; i++) {
			if (cds[i].precision > 512)
				cds[i].precision = 512;
		}

		// Each entry of levels is a String[] whose [0] names the id column and whose [1], if not
		// null, names a value column; findColumn is 1-based, hence the -1.
		for (int i = 0; i < levelCount; i++) {
			String[] sa = (String[]) levels.get(i);
			ids[i] = rmd.findColumn(sa[0]) - 1;
			if (sa[1] != null) {
				values[i] = rmd.findColumn(sa[1]) - 1;
				// rmits holds only the key columns compared for distinctness, while rmis adds a
				// trailing column, read back as a DbInteger, that carries the offset of the child
				// block.
				rmits[i] = new RecordModelInfo(new DbColDesc[] { cds[ids[i]], cds[values[i]] });
				rmis[i] = new RecordModelInfo(new DbColDesc[] { cds[ids[i]], cds[values[i]],
						new DbColDesc("", 4, 0, 0, 2) });
			} else {
				rmits[i] = new RecordModelInfo(new DbColDesc[] { cds[ids[i]] });
				rmis[i] = new RecordModelInfo(new DbColDesc[] { cds[ids[i]],
						new DbColDesc("", 4, 0, 0, 2) });
			}
		}

		// Sorting on the id columns in level order keeps each parent's rows together, which the
		// single pass below needs to detect group boundaries.
		int[] sortIndices = new int[ids.length];
		System.arraycopy(ids, 0, sortIndices, 0, sortIndices.length);
		MergerSort2 ms = new MergerSort2(new RecordModelInfo(cds), 4, sortIndices);

		JDbBufferCursor cursor = new DbBufferDataAdapterRelation(reld, false, new DbValue[0]).createCursor();
		JRecord record = cursor.createRecord();
		while (cursor.next()) {
			record.setPosition(cursor.getPosition());
			record.refresh();
			ms.appendRecord(record);
		}
		JDbBufferCursor mc = ms.finish();

		DataOutputStream dos = new DataOutputStream(new FileOutputStream(file));

		// Per level, rcas is the pending record not yet added and rca2s is the current row's key.
		// rca2_sort is the key that opened the current group, values_group holds the keys already
		// seen in it, and nodeBuffers holds records until the group's child offset is known.
		DbBufferDataImpl[] dbbs = new DbBufferDataImpl[levelCount];
		RecordConvertor[] recConvertors = new RecordConvertor[levelCount];
		RecordImplCompareAble[] rcas = new RecordImplCompareAble[levelCount];
		RecordImplCompareAble[] rca2s = new RecordImplCompareAble[levelCount];
		RecordImplCompareAble[] rca2_sort = new RecordImplCompareAble[levelCount];
		HashSet[] values_group = new HashSet[levelCount];
		List[] nodeBuffers = new List[levelCount];

		for (int i = 0; i < dbbs.length; i++) {
			dbbs[i] = new DbBufferDataImpl(rmis[i], 0, 0);
			rcas[i] = new RecordImplCompareAble(rmis[i]);
			rca2s[i] = new RecordImplCompareAble(rmits[i]);
			rca2_sort[i] = new RecordImplCompareAble(rmits[i]);
			recConvertors[i] = new RecordConvertor(mc.getRecordModel(), new RecordModel(rmits[i]));
			values_group[i] = new HashSet();
			nodeBuffers[i] = new ArrayList();
		}

		JRecord sourceRecordSort = mc.createRecord();
		boolean firstRun = true;
		while (mc.next()) {
			sourceRecordSort.setPosition(mc.getPosition());
			sourceRecordSort.refresh();
			// The first row only seeds every level's pending and group-key records, so nothing is
			// added or written for it yet.
			if (firstRun) {
				for (int i = 0; i < recConvertors.length; i++) {
					recConvertors[i].Refresh(sourceRecordSort, rcas[i]);
					recConvertors[i].Refresh(sourceRecordSort, rca2_sort[i]);
					recConvertors[i].Refresh(sourceRecordSort, rca2s[i]);
				}
				for (int i = 0; i < dbbs.length; i++)
					values_group[i].add(duplicate(rca2s[i]));
				firstRun = false;
				continue;
			}
			for (int i = 0; i < recConvertors.length; i++) {
				recConvertors[i].Refresh(sourceRecordSort, rca2s[i]);
				if (i != recConvertors.length - 1) {
					// Only the first cell, the id, decides whether a new group starts at this
					// level.
					if (!rca2s[i].getCell(0).equals(rca2_sort[i].getCell(0))) {
						values_group[i].add(duplicate(rca2s[i]));
						// Deeper levels are closed from the deepest up. Each child's offset
						// therefore lands in rcas[j-1] before that record is flushed, either by
						// the next pass of this loop or by the flushGroup just below.
						for (int j = recConvertors.length - 1; j > i; j--) {
							flushGroup(dbbs[j], nodeBuffers[j], rcas[j]);
							dbbs[j].finish();
							int offset = writeGroup(dbbs[j], dos);
							dbbs[j].close();
							dbbs[j] = new DbBufferDataImpl(rmis[j], 0, 0);
							values_group[j] = new HashSet();
							DbInteger value = (DbInteger) rcas[j - 1].getCell(rcas[j - 1].columnCount() - 1);
							value.set(offset);
							recConvertors[j].Refresh(sourceRecordSort, rcas[j]);
							recConvertors[j].Refresh(sourceRecordSort, rca2_sort[j]);
							values_group[j].add(duplicate(rca2_sort[j]));
						}
						flushGroup(dbbs[i], nodeBuffers[i], rcas[i]);
						recConvertors[i].Refresh(sourceRecordSort, rcas[i]);
						recConvertors[i].Refresh(sourceRecordSort, rca2_sort[i]);
					} else {
						// Same id but an unseen key combination: the pending record is buffered to
						// wait for its offset, and the current row becomes pending.
						if (!values_group[i].contains(rca2s[i])) {
							nodeBuffers[i].add(duplicate(rcas[i]));
							values_group[i].add(duplicate(rca2s[i]));
							recConvertors[i].Refresh(sourceRecordSort, rcas[i]);
						}
					}
				}
				if (i == recConvertors.length - 1) {
					if (!values_group[i].contains(rca2s[i])) {
						values_group[i].add(duplicate(rca2s[i]));
						// At the deepest level the previous pending record is added at once, since
						// it has no child offset to wait for.
						dbbs[i].addRecord(rcas[i]);
						recConvertors[i].Refresh(sourceRecordSort, rcas[i]);
						recConvertors[i].Refresh(sourceRecordSort, rca2_sort[i]);
					}
				}
			}
		}

		// Trace with two levels and sorted rows (A,x),(A,y),(B,x): the row (A,y) adds x to level
		// 1. The row (B,x) writes the level-1 block {x,y} at offset 0, stores 0 in A and adds A to
		// level 0. Here {x} is written and its offset is stored in B, then {A,B} is written last.
		for (int i = recConvertors.length - 1; i > 0; i--) {
			flushGroup(dbbs[i], nodeBuffers[i], rcas[i]);
			dbbs[i].finish();
			int offset = writeGroup(dbbs[i], dos);
			dbbs[i].close();
			DbInteger value = (DbInteger) rcas[i - 1].getCell(rcas[i - 1].columnCount() - 1);
			value.set(offset);
		}
		flushGroup(dbbs[0], nodeBuffers[0], rcas[0]);
		dbbs[0].finish();
		int offset = writeGroup(dbbs[0], dos);
		dbbs[0].close();
		// The file thus ends with the top-level block's start offset.
		dos.writeInt(offset);
		dos.close();
		reld.close();
		ms.close();
		return new ParameterCRD(file);
	}

	/**
	 * Copies the pending record's trailing offset into every buffered record and adds them, then
	 * adds the pending record last and empties the buffer; at the deepest level the buffer is
	 * always empty.
	 */
	private static void flushGroup(DbBufferDataImpl levelDbb, List nodeBuffer, RecordImplCompareAble recordImpl) throws DSException {
		DbInteger value = (DbInteger) recordImpl.getCell(recordImpl.columnCount() - 1);
		int index = value.get();
		for (int i = 0, size = nodeBuffer.size(); i < size; i++) {
			RecordImplCompareAble rca = (RecordImplCompareAble) nodeBuffer.get(i);
			DbInteger lastValue = (DbInteger) rca.getCell(rca.columnCount() - 1);
			lastValue.set(index);
			levelDbb.addRecord(rca);
		}
		levelDbb.addRecord(recordImpl);
		nodeBuffer.clear();
	}

	/**
	 * Copies cell by cell into a new record, so keys stored in sets and buffers keep their values
	 * when the shared working record is refreshed for the next row.
	 */
	private static RecordImplCompareAble duplicate(RecordImplCompareAble rca) {
		RecordImplCompareAble rca2 = new RecordImplCompareAble(rca.getRecordModel().getColDescs());
		for (int j = 0; j < rca.columnCount(); j++)
			rca2.getCell(j).set(rca.getCell(j));
		return rca2;
	}

	/**
	 * Returns the stream position before writing, i.e. where this block starts. SQLException from
	 * the write is rethrown as IOException.
	 */
	private static int writeGroup(DbBufferDataImpl levelDbb, DataOutputStream dos) throws DSException, IOException {
		// dos.size() counts the bytes written through this stream since it was opened on the file,
		// so it equals the file offset; DataOutputStream caps that count at Integer.MAX_VALUE.
		int offset = dos.size();
		try {
			ResultSetTool.writeResultSet(dos, new ResultSetAdapterRelationData(levelDbb.getRd()));
		} catch (SQLException se) {
			throw new IOException(se.getMessage(), se);
		}
		return offset;
	}
}
