package jet.dataengine8.olap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.mirevo.dataservice.relational.IRelationData;

import jet.dataengine.api.DSException;
import jet.dataengine.api.query.Dimension;
import jet.dataengine.api.schema.olap.cursor.CubeCursor;
import jet.dataengine.api.schema.olap.cursor.DimensionCursor;
import jet.dataengine.api.schema.olap.cursor.EdgeCursor;
import jet.dataengine.api.schema.olap.enumerations.DimensionStepType;
import jet.dataengine.api.schema.olap.metadata.JMemberList;
import jet.dataengine.api.schema.olap.query.dimensionfilters.MemberListFilter;
import jet.dataengine.api.schema.olap.query.querycoremodel.CubeView;
import jet.dataengine.api.schema.olap.query.querycoremodel.DimensionStep;
import jet.dataengine.api.schema.olap.query.querycoremodel.DimensionStepManager;
import jet.dataengine.api.schema.olap.query.querycoremodel.DimensionView;
import jet.dataengine.api.schema.olap.query.querycoremodel.EdgeView;
import jet.dataengine8.query.CubeQuery;

/**
 * A view of the cube of a cube query: its ordinate edges are laid out with views of the query's
 * dimensions (a dimension the query does not have is refused) and of its measures, and a dimension
 * can be limited to a list of members. A cursor reads the view as its edges stand when the cursor
 * is made; the cube is made of the rows of the query's base, and a cursor over none has no record.
 */
public class CubeViewImpl implements CubeView {

	private final CubeQuery query;

	/**
	 * Edges in the order they were made. getOrdinateEdges hands out this list itself.
	 */
	private final List edges = new ArrayList();

	/** the rows of the base query of the cube query */
	private final IRelationData rows;

	public CubeViewImpl(CubeQuery query, IRelationData rows) {
		this.query = query;
		this.rows = rows;
	}

	public EdgeView createOrdinateEdge() throws DSException {
		EdgeViewImpl edge = new EdgeViewImpl();
		edges.add(edge);
		return edge;
	}

	public List getOrdinateEdges() {
		return edges;
	}

	public CubeCursor createCursor() throws DSException {
		List edgeCursors = new ArrayList();
		for (int i = 0; i < edges.size(); i++) {
			List views = ((EdgeViewImpl) edges.get(i)).views;
			List dimensions = new ArrayList();
			for (int j = 0; j < views.size(); j++)
				dimensions.add(new DimensionCursorImpl());
			edgeCursors.add(new EdgeCursorImpl(dimensions));
		}
		// Emptiness is read once here, so the cursor's no-record flag does not follow later
		// changes to the rows.
		return new CubeCursorImpl(edgeCursors, rows.isEmpty());
	}

	private class EdgeViewImpl implements EdgeView {

		private final List views = new ArrayList();

		public DimensionView createDimensionView(String dimensionName) throws DSException {
			Dimension[] dimensions = query.getDimensions();
			for (int i = 0; i < dimensions.length; i++) {
				// Names must match exactly, case included.
				if (dimensions[i].getName().equals(dimensionName))
					return new DimensionViewImpl(dimensionName, false);
			}
			throw new DSException("the cube query has no dimension " + dimensionName);
		}

		public DimensionView createMeasreView() throws DSException {
			return new DimensionViewImpl(null, true);
		}

		public void addDimensionView(DimensionView dimensionView) throws DSException {
			if (!(dimensionView instanceof DimensionViewImpl))
				throw new DSException("the dimension view is not one of this cube view");
			views.add(dimensionView);
		}
	}

	/** A view of a dimension, or of the measures, with the steps that limit its members. */
	private static class DimensionViewImpl implements DimensionView, DimensionStepManager {

		private final String name;

		private final boolean measures;

		private final List steps = new ArrayList();

		DimensionViewImpl(String name, boolean measures) {
			this.name = name;
			this.measures = measures;
		}

		public DimensionStepManager createDimensionStepManager() throws DSException {
			// The view is its own step manager, so every call gives the same one and steps gather
			// on the view.
			return this;
		}

		public DimensionStep createDimensionStep(DimensionStepType type) throws DSException {
			// Member list filters are the only step type; any other type throws.
			if (type != DimensionStepType.MEMBERLISTFILTER)
				throw new DSException("no dimension step of the type " + type);
			MemberListFilterImpl step = new MemberListFilterImpl();
			steps.add(step);
			return step;
		}

		public String toString() {
			// A measures view has no name, so it shows as "Measures".
			return measures ? "Measures" : name;
		}
	}

	private static class MemberListFilterImpl implements MemberListFilter {

		private JMemberList memberList = new JMemberList();

		public JMemberList getMemberList() throws DSException {
			return memberList;
		}

		public void setMemberList(JMemberList memberList) throws DSException {
			// Null becomes an empty list, so getMemberList never gives null.
			this.memberList = memberList == null ? new JMemberList() : memberList;
		}
	}

	private static class CubeCursorImpl implements CubeCursor {

		private List edges;

		private final boolean noRecord;

		CubeCursorImpl(List edges, boolean noRecord) {
			this.edges = edges;
			this.noRecord = noRecord;
		}

		public List getOrdinateEdge() throws DSException {
			// Once closed, the edges can no longer be read, but isNoRecord still answers and
			// closing again does nothing.
			if (edges == null)
				throw new DSException("the cube cursor is closed");
			return edges;
		}

		public boolean isNoRecord() {
			return noRecord;
		}

		public void close() throws DSException {
			edges = null;
		}
	}

	private static class EdgeCursorImpl implements EdgeCursor {

		private final List dimensions;

		EdgeCursorImpl(List dimensions) {
			// The dimension list cannot be changed through the cursor.
			this.dimensions = Collections.unmodifiableList(dimensions);
		}

		public List getDimensionCursor() throws DSException {
			return dimensions;
		}
	}

	/**
	 * A cursor over the members of a dimension view; the cursor API reads no member, so it keeps
	 * no place to move back.
	 */
	private static class DimensionCursorImpl implements DimensionCursor {

		public void beforeFirst() throws DSException {
		}
	}
}
