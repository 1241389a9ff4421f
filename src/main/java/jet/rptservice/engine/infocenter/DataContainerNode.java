package jet.rptservice.engine.infocenter;

import com.mirevo.util.JRLog;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import jet.dataengine.api.query.JQuery;
import jet.reportset.DataSet;
import jet.rptengine.ContainerInfo;
import jet.rptservice.util.Tools;
import jet.util.IntVector;

/**
 * Tree node that associates a data container with its data set, query and
 * container information.
 */

public class DataContainerNode {
	public static final String ROOT_NODE_NAME = "\u0007Root_DataContainerNode\u0007";
	private DataContainerNode parent;
	private final String containerName;
	private Vector children = new Vector();
	/**
	 * dataset query info
	 */
	private JQuery query = null;

	/**
	 * released by clear()
	 */
	private ContainerInfo containerInfo = null;
	private DataSet dataSet;
	private int level = -1;
	private String[] subRptInstNames = null;
	/**
	 * containerName -> path of child indexes from the root node. The root
	 * itself is [0], its n-th child is [0, n], and the m-th child of that
	 * child is [0, n, m].
	 */
	private HashMap indexTable;
	private Vector mergedSubDcInstNames = new Vector();

	/**
	 * return a copy of the merged sub DC names, including this node's own
	 * name
	 */
	public Vector getAllMergedSubDcInstNames() {
		return (Vector) mergedSubDcInstNames.clone();
	}

	public void addMergedSubDcInstName(String containerName) {
		mergedSubDcInstNames.add(containerName);
	}

	public DataContainerNode(String containerName) {
		level = 0;
		this.containerName = containerName;
		mergedSubDcInstNames.add(containerName);
	}

	public String getContainerName() {
		return containerName;
	}

	public void setDataSet(DataSet ds) {
		dataSet = ds;
	}

	public String getDataSetName() {
		return dataSet == null ? null : dataSet.getName();
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int i) {
		level = i;
	}

	public DataContainerNode[] getChildren() {
		if (children == null) {
			return null;
		}
		return (DataContainerNode[]) children
				.toArray(new DataContainerNode[children.size()]);
	}

	/**
	 * @param dcNode
	 * @return true for added successfully, false for the node already contains
	 *         a duplicate container.
	 */
	public boolean addChildren(DataContainerNode dcNode) {
		dcNode.setLevel(level + 1);
		if (this.children == null) {
			this.children = new Vector();
		}
		if (this.contains(dcNode.getContainerName())) {
			return false;
		}
		DataContainerNode rootNode = getRootNode();
		/* parent index copy */
		NodeIndex parentIndex = (NodeIndex) rootNode.indexTable
				.get(containerName);
		int[] parentIndexes = parentIndex == null ? new int[0] : parentIndex
				.toIntArray();
		int[] newIndexes = new int[parentIndexes.length + 1];
		if (parentIndexes.length > 0) {
			System.arraycopy(parentIndexes, 0, newIndexes, 0,
					parentIndexes.length);
		}
		newIndexes[parentIndexes.length] = children.size();

		/* create child Index */
		NodeIndex ni = new NodeIndex(newIndexes);
		rootNode.indexTable.put(dcNode.getContainerName(), ni);
		this.children.add(dcNode);
		dcNode.setParent(this);
		return true;
	}

	public void removeChildren(DataContainerNode dcNode) {
		int pos = children.indexOf(dcNode);
		children.remove(dcNode);
		DataContainerNode rootNode = getRootNode();
		rootNode.indexTable.remove(dcNode.getContainerName());
		Vector descendants = new Vector();
		dcNode.getDescendant(descendants);
		for (int i = 0; i < descendants.size(); i++) {
			DataContainerNode child = (DataContainerNode) descendants.get(i);
			rootNode.indexTable.remove(child.getContainerName());
		}
		if (pos >= 0) {
			NodeIndex parentIndex = (NodeIndex) rootNode.indexTable
					.get(containerName);
			int depth = parentIndex == null ? 0
					: parentIndex.toIntArray().length;
			for (int k = pos; k < children.size(); k++) {
				Vector moved = new Vector();
				((DataContainerNode) children.get(k)).getDescendant(moved);
				for (int j = 0; j < moved.size(); j++) {
					String name = ((DataContainerNode) moved.get(j))
							.getContainerName();
					NodeIndex ni = (NodeIndex) rootNode.indexTable.get(name);
					if (ni != null) {
						int[] idx = ni.toIntArray();
						if (idx.length > depth) {
							idx[depth] = k;
							rootNode.indexTable.put(name, new NodeIndex(idx));
						}
					}
				}
			}
		}
	}

	public void setParent(DataContainerNode pnode) {
		parent = pnode;
	}

	public DataContainerNode getParent() {
		return parent;
	}

	public void setQuery(JQuery dsquery) {
		query = dsquery;
	}

	public JQuery getQuery() {
		return query;
	}

	public void setContainerInfo(ContainerInfo containerInfo) {
		this.containerInfo = containerInfo;
	}

	public ContainerInfo getContainerInfo() {
		return containerInfo;
	}

	/**
	 * create the index table with this node as the root
	 */
	public void createIndexTable() {
		indexTable = new HashMap();
		indexTable.put(containerName, new NodeIndex(new int[] { 0 }));
	}

	/**
	 * searches for the node root
	 */
	private DataContainerNode getRootNode() {
		DataContainerNode root = this;
		while (root.parent != null)
			root = root.parent;
		return root;
	}

	public void clear() {
		if (children != null) {
			children.clear();
			children = null;
		}
		parent = null;
		query = null;
		if (containerInfo != null) {
			containerInfo.clearMem();
			containerInfo = null;
		}
		if (indexTable != null) {
			indexTable.clear();
			indexTable = null;
		}
	}

	public boolean contains(String containerName) {
		if (this.containerName.equals(containerName)) {
			return true;
		}
		if (children == null || children.size() <= 0) {
			return false;
		}
		for (int i = 0; i < children.size(); i++) {
			DataContainerNode dcn = (DataContainerNode) children.elementAt(i);
			if (dcn.contains(containerName))
				return true;
		}
		return false;
	}

	public void getDescendant(Vector descendants) {
		descendants.addElement(this);
		if (children == null || children.size() <= 0)
			return;
		for (int i = 0; i < children.size(); i++) {
			DataContainerNode dcn = (DataContainerNode) children.elementAt(i);
			dcn.getDescendant(descendants);
		}
	}

	public DataContainerNode cloneIt() {
		DataContainerNode returnnode = new DataContainerNode(this.containerName);
		returnnode.setDataSet(dataSet);
		returnnode.setParent(parent);
		returnnode.setQuery(this.query);
		returnnode.setLevel(this.level);
		returnnode.setSubRptInstNames(subRptInstNames);
		returnnode.indexTable = indexTable == null ? null
				: (HashMap) indexTable.clone();
		if (children != null && children.size() > 0) {
			for (int i = 0; i < children.size(); i++) {
				returnnode.addChildren(((DataContainerNode) children
						.elementAt(i)).cloneIt());
			}
		}
		return returnnode;
	}

	public DataContainerNode getNode(String containerName) {
		if (this.containerName.equals(containerName)) {
			return this;
		}
		if (children == null || children.size() <= 0) {
			return null;
		}
		for (int i = 0; i < children.size(); i++) {
			DataContainerNode dcn = (DataContainerNode) children.elementAt(i);
			DataContainerNode requestnode = null;
			if ((requestnode = dcn.getNode(containerName)) != null) {
				return requestnode;
			}
		}
		return null;
	}

	/**
	 * Looks up a node through the root's index table; returns the root when
	 * the name is not indexed, or the last reachable node when the index path
	 * is invalid.
	 * 
	 * @param containerName
	 */
	public DataContainerNode findNodeByName(String containerName) {
		DataContainerNode rootNode = getRootNode();
		NodeIndex ni = (NodeIndex) rootNode.indexTable.get(containerName);
		if (ni == null) {
		} else {
			int[] indexes = ni.toIntArray();
			DataContainerNode[] nodes = { rootNode };
			int i = 0;
			for (; i < indexes.length; i++) {
				if ((nodes == null || nodes.length == 0 || indexes[i] >= nodes.length)) {
					break;
				} else {
					rootNode = nodes[indexes[i]];
					nodes = rootNode.getChildren();
				}
			}
			if (i != indexes.length) {
				if (JRLog.isTrace(6)) {
					JRLog.trace(6, "invalid node index, "
							+ "containerName: " + containerName + " "
							+ "indexes: " + Tools.toString(indexes) + " "
							+ "nodes: " + Tools.toString(nodes) + " " + "i: "
							+ i);
				}
			}
		}

		return rootNode;
	}

	public void setSubRptInstNames(String[] names) {
		subRptInstNames = names;
	}

	public String[] getSubRptInstNames() {
		return subRptInstNames;
	}

	private class NodeIndex {
		private IntVector indexes = new IntVector();

		private NodeIndex() {

		}

		private NodeIndex(int[] indexes) {
			this();
			if (indexes == null || indexes.length <= 0) {
				return;
			}
			for (int i = 0; i < indexes.length; i++) {
				this.indexes.addElement(indexes[i]);
			}
		}

		private void addIndex(int index) {
			indexes.addElement(index);
		}

		private int[] toIntArray() {
			int[] intArray = new int[indexes.size()];
			for (int i = 0; i < indexes.size(); i++) {
				intArray[i] = indexes.elementAt(i);
			}
			return intArray;
		}
	}

	/**
	 * Collect the parameters that are used in the current data container which
	 * has no assigned data source, and in the child data container.
	 */
	public Vector getNoDataSourceParameters() {
		Vector params = new Vector();
		Iterator cit = children.iterator();
		while (cit.hasNext()) {
			Vector childParams = ((DataContainerNode) cit.next())
					.getNoDataSourceParameters();
			Iterator pit = childParams.iterator();
			while (pit.hasNext()) {
				String p = (String) pit.next();
				if (!params.contains(p)) {
					params.add(p);
				}
			}
		}
		Vector usedParams = containerInfo.getAllUsedParamName();
		Vector assignedParams = containerInfo.getParamsHasDataProvider();

		Iterator pit; // parameters iterator
		for (pit = params.iterator(); pit.hasNext();) {
			String p = (String) pit.next();
			if (!usedParams.contains(p)) {
				usedParams.add(p);
			}
		}

		for (pit = assignedParams.iterator(); pit.hasNext();) {
			String p = (String) pit.next();
			if (usedParams.contains(p)) {
				usedParams.remove(p);
			}
		}
		return usedParams;
	}

	/**
	 * Get the group parameter information of the current data container.
	 * 
	 * @return Hashtable, for each row:
	 *         <ul>
	 *         <li>key: String, parameter name.</li>
	 *         <li>value: Vector, associated query names.</li>
	 *         </ul>
	 */
	public Hashtable getGroupParamInfos() {
		Hashtable groupParamInfos = new Hashtable();
		collectGroupParamInfos(this, groupParamInfos);
		return groupParamInfos;
	}

	/**
	 * Add group parameter information of data container to the hashtable.
	 * 
	 * @param dataContainer
	 *            DataContainerNode.
	 * @param groupParamInfos
	 *            Hashtable, container group parameter information.
	 */
	private static void collectGroupParamInfos(DataContainerNode dataContainer,
			Hashtable groupParamInfos) {
		dataContainer.addGroupParams(groupParamInfos);
		Iterator cit = dataContainer.children.iterator();
		while (cit.hasNext()) {
			collectGroupParamInfos((DataContainerNode) cit.next(),
					groupParamInfos);
		}
	}

	/**
	 * Add group parameter information of current data container to the
	 * hashtable.
	 * 
	 * @param groupParamInfos
	 *            Hashtable, group parameter information.
	 */
	private void addGroupParams(Hashtable groupParamInfos) {
		if (containerInfo != null) {
			String queryName = containerInfo.getQueryName();
			Vector groupParams = containerInfo.getGroupParams();
			if (queryName != null && groupParams != null) {
				String param;
				Vector info;
				for (Iterator pit = groupParams.iterator(); pit.hasNext();) {
					param = (String) pit.next();
					info = null;
					if (groupParamInfos.containsKey(param)) {
						info = (Vector) groupParamInfos.get(param);
					} else {
						info = new Vector();
						groupParamInfos.put(param, info);
					}
					if (!info.contains(queryName)) {
						info.add(queryName);
					}
				}
			}
		}
	}

	/**
	 * Returns the distinct parameter names used in the current data container
	 * and in the containers of child nodes.
	 *
	 * @return Vector, parameter names list, for each element:<br>
	 *         [parameter name].
	 */
	public Vector getAllUsedParamName() {
		Vector params = new Vector();
		String param;
		if (containerInfo != null) {
			Vector usedParams = containerInfo.getAllUsedParamName();
			for (Iterator pit = usedParams.iterator(); pit.hasNext();) {
				param = (String) pit.next();
				if (!params.contains(param)) {
					params.add(param);
				}
			}
		}
		for (Iterator cit = children.iterator(); cit.hasNext();) {
			Vector childParams = ((DataContainerNode) cit.next())
					.getAllUsedParamName();
			for (Iterator pit = childParams.iterator(); pit.hasNext();) {
				param = (String) pit.next();
				if (!params.contains(param)) {
					params.add(param);
				}
			}
		}

		return params;
	}
}
