/*
 * Holds one entry of a table-of-contents tree: a display value, a name, a page number, x/y
 * coordinates and an object type, with child entries kept by the StreamObject base. setField binds
 * the entry to a result field, which gives it its format and its source object. update and
 * refreshCurrentPageNode then walk the tree to recompute values and positions from those objects
 * and to drop children whose source was removed or whose display value is empty. Each walk clears
 * the source reference once it is used. outputProps writes the entry's data after the base
 * properties, and getLength counts the bytes of the fields written here.
 */
package jet.datastream;

import java.io.DataOutput;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import jet.controls.JetBoolean;
import jet.dataengine.api.dbbuffer.JRecord;

import util.Node;
import util.RandomAccessStream;
import util.StreamObject;

/**
 * This class is toc tree node
 * 
 */
public class TOCNode extends StreamObject {

	/**
	 * The strings start empty rather than null, so getLength and outputProps measure and write an
	 * empty string until a setter runs.
	 */
	String img = "";

	String value = "";

	String anchor = "";

	String name = "";

	String nodeDisplayValue = "";

	/**
	 * A page of -1 means no page has been set yet; refreshCurrentPageNode raises it to the
	 * parent's page whenever the parent's page is larger.
	 */
	int page = -1;
	DSField field;
	boolean tocAnchor;
	String format; // Toc Structures Format property
	int x = -1;
	int y = -1;
	int layoutTimeX = -1;
	int layoutTimeY = -1;
	int nodeIndex = -1;
	int nodeTotal = -1;
	/**
	 * setXY stores x and y only while this is true, so later layouts change only the layoutTime
	 * coordinates until setIsFirstLayout(true) re-arms it.
	 */
	boolean firstLayout = true;
	public JRVisiableResult dsObj = null;
	boolean refreshAllNode = true;
	int objType = 0;
	Vector tempXY = null;
	private boolean hasEmptyNodes = false;
	/**
	 * This is taken from the page's section when the node's type is 262177, and it is copied into
	 * each child before that child is refreshed.
	 */
	int sectionHeight = -1;
	/**
	 * Holds the child count after the last pruning; removeEmptyNodes does nothing until the count
	 * grows past it.
	 */
	private int processedCount = 0;

	public TOCNode() {

	}

	/**
	 * Get data length of this object
	 * 
	 * @return
	 */
	public int getLength() {
		// The 16 covers the four ints that outputProps writes (page, x, y, objType); the base
		// class properties are not counted here.
		return RandomAccessStream.getLength(value) + RandomAccessStream.getLength(name) + 16
				+ RandomAccessStream.getLength(nodeDisplayValue);
	}

	/**
	 * Get bookmark name.
	 * 
	 * @return bookmark name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Set bookmark name.
	 */
	public void setName(String n) {
		name = n;
	}

	/**
	 * Get the page number.
	 * 
	 * @return page number.
	 */
	public int getPage() {
		return page;
	}

	/**
	 * Set the page number.
	 */
	public void setPage(int p) {
		page = p;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String s) {
		img = s;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String s) {
		value = s;
	}

	public DSField getField() {
		return field;
	}

	public void setField(DSField object) {
		this.field = object;
		// The field must be non-null and must have a Format property holding a String, or this
		// line fails.
		format = (String) field.getPropertyByName("Format").getObject();
		dsObj = field;
	}

	List removeObjs = null;

	public void setRemoveDSObjs(List list) {
		removeObjs = list;
	}

	public boolean isRemoveTocNode() {
		if (removeObjs != null) {
			for (int i = 0; i < removeObjs.size(); i++) {
				Object obj = removeObjs.get(i);
				// Matching is by identity, so an equal but distinct object in the list does not
				// mark the node for removal.
				if (dsObj != null && dsObj == obj) {
					// Have same object so , it's lost...
					return true;
				}
			}
		}
		return false;
	}

	public void update() {
		// A node whose source object is in the removal list detaches itself from its parent and
		// skips its subtree; otherwise it refreshes its value and recurses.
		if (!isRemoveTocNode()) {
			if (field != null) {
				JRecord rec = field.getCalculateRecord();
				value = field.getText(rec);
			}
			field = null;
			if (dsObj != null) {
				// The offset is applied once, and dsObj is then cleared, so a second update does
				// not shift y again.
				int sectionOffsetY = sectionOffset(dsObj);
				y += sectionOffsetY;
				dsObj = null;
			}
			int n = length;
			// The loop walks down from the last child, and each child gets the same removal list
			// and may detach itself from this node during the loop.
			while (--n >= 0) {
				((TOCNode) nodes[n]).setRemoveDSObjs(removeObjs);
				((TOCNode) nodes[n]).update();
			}
		} else {
			parent.remove(this);
			field = null;
			dsObj = null;
		}
		removeObjs = null;
	}

	public String getFormat() {
		return format;
	}

	public String getAnchor() {
		return anchor;
	}

	public void setAnchor(String a) {
	}

	public void setTocAnchor(boolean a) {
		tocAnchor = a;
	}

	public boolean getTocAnchor() {
		return tocAnchor;
	}

	public int getType() {
		return 43;
	}

	/**
	 * 
	 * @param string
	 */
	public void setNodeDisplayValue(String string) {
		nodeDisplayValue = string;

	}

	/**
	 * 
	 * @return
	 */
	public String getNodeDisplayValue() {
		return nodeDisplayValue;
	}

	public int getTotalLength() {
		Node[] nodes = getNodes();
		int n = 0;
		TOCNode tocNode = null;
		for (int i = 0; i < nodes.length; i++) {
			tocNode = ((TOCNode) nodes[i]);
			n += tocNode.getTotalLength();
		}
		return getLength() + n;
	}

	protected void outputProps(RandomAccessStream os) throws IOException {
		super.outputProps(os);
		os.writeString(value);
		os.writeString(name);
		os.writeInt(page);
		os.writeString(nodeDisplayValue);
		os.writeInt(x);
		os.writeInt(y);
		os.writeInt(objType);
	}

	public Object clone() {
		return copyTo(new TOCNode());
	}

	/**
	 * This is a deep copy of the tree, but only the listed fields are copied; field, dsObj,
	 * format, tocAnchor and the layout coordinates keep their defaults in the copy.
	 */
	public TOCNode copyTo(TOCNode target) {
		target.setImg(img);
		target.setValue(value);
		target.setAnchor(anchor);
		target.setName(name);
		target.setPage(page);
		target.setNodeDisplayValue(nodeDisplayValue);
		target.setX(x);
		target.setY(y);
		target.setObjType(objType);
		int n = getNodeCount();
		TOCNode child = null;
		Node node = null;
		if (n > 0) {
			for (int i = 0; i < n; i++) {
				child = new TOCNode();
				node = getNode(i);
				target.add(((TOCNode) node).copyTo(child));
			}
		}
		return target;
	}

	public void setY(int y) {
		this.y = y;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public void setTempXY(int x, int y) {
		// Each call replaces the vector, so only the latest pair is held; getTempXY returns {0, 0}
		// when no pair is stored.
		tempXY = new Vector();

		if (tempXY != null) {
			int[] temp = new int[2];
			temp[0] = x;
			temp[1] = y;
			tempXY.add(temp);
		}
	}

	private int[] getTempXY() {
		int[] temp = new int[2];

		if (tempXY != null && tempXY.size() != 0) {
			temp = (int[]) tempXY.elementAt(0);
		}

		return temp;
	}

	public int getObjType() {
		return objType;
	}

	public void setObjType(int objtype) {
		this.objType = objtype;
	}

	public static void output(DataOutput os, TOCNode node) throws IOException {
		// A scratch buffer with an initial size of 255 serves one output call and is closed
		// afterwards.
		RandomAccessStream buffer = new RandomAccessStream(255);
		node.output(os, buffer);
		buffer.close();
	}

	public void setXY(int x, int y) {
		// For example, setXY(10, 20) and then setXY(30, 40) leave x and y at 10 and 20, while the
		// layoutTime values become 30 and 40.
		if (firstLayout) {
			this.x = x;
			this.y = y;
			firstLayout = false;
		}
		layoutTimeX = x;
		layoutTimeY = y;
	}

	public int getLayoutTimeX() {
		return layoutTimeX;
	}

	public int getLayoutTimeY() {
		return layoutTimeY;
	}

	public void setIsFirstLayout(boolean flag) {
		firstLayout = flag;
	}

	public void updataChildrenNodeXY(int pageGap, int sectionHeight) {
		// Shifts the whole subtree by the same gap and height.
		x = x + pageGap;

		y += sectionHeight;

		for (int k = 0; k < getNodeCount(); k++) {
			((TOCNode) getNode(k)).updataChildrenNodeXY(pageGap, sectionHeight);
		}
	}

	public void refreshCurrentPageNode(int currentPageNum) {
		if (getParent() != null) {
			TOCNode parentNode = (TOCNode) getParent();
			if (parentNode.page > page) {
				page = parentNode.page;
			}
		}

		// For this type, the objects on the source's page are scanned, and the last one whose
		// template type is 514 supplies sectionHeight; clearing dsObj keeps the next block from
		// repositioning this node.
		if (getObjType() == 262177) {
			if (dsObj != null) {
				DSPage dspage = (DSPage) dsObj.getParent();
				int n = dspage.size();
				for (int i = 0; i < n; i++) {
					if (dspage.getObject(i).getTemplate().getObjectType() == 514) {
						DSSection dssection = (DSSection) dspage.getObject(i);
						sectionHeight = dssection.getHeight();
					}
				}
				dsObj = null;
			}
		}

		// A node with a source takes its position from that source. With a section offset, y is
		// source y + offset + sectionHeight (for example 5 + 100 + 30 = 135). Without one, the
		// parent chain's absolute offset is added, along with the node's current y.
		if (page == currentPageNum) {
			if (dsObj != null && objType != 262177) {
				int[] baseXY = new int[2];
				int sectionOffsetY = sectionOffset(dsObj);
				if (sectionOffsetY == 0) {
					int[] absoluteOffsetXY = absoluteOffset(dsObj);
						baseXY = absoluteOffsetXY;
				}
				x = dsObj.getX() + baseXY[0];
				y = (sectionOffsetY > 0) ? (dsObj.getY() + sectionOffsetY + sectionHeight) : (dsObj.getY()
						+ baseXY[1] + y);
				dsObj = null;
			} else {
				if (dsObj == null && getParent() != null && (objType == 45 || objType == 44)) {
					y += sectionHeight;
				} else {
					y += sectionHeight;
				}
			}
		}
		// Pruning comes before the recursion, so removed children are never refreshed, and length
		// is reset to the new count.
		removeEmptyNodes();
		length = getNodeCount();

		for (int k = 0; k < length; k++) {
			TOCNode curNode = (TOCNode) getNode(k);
			curNode.sectionHeight = sectionHeight;
			curNode.refreshCurrentPageNode(currentPageNum);
		}
	}

	private void removeEmptyNodes() {
		int count = getNodeCount();
		int removeCount = 0;
        int firstEmptyIndex = 0;
        
        if (processedCount >= count)
            return;

		for (int j = 0; j < count; j++) {
			TOCNode curNode = (TOCNode) getNode(j);
			if (curNode.getNodeDisplayValue() == null || curNode.getNodeDisplayValue().length() == 0) {
				firstEmptyIndex = j;
				hasEmptyNodes = true;
				break;
			}
		}

		if (hasEmptyNodes) {
			Vector removeV = new Vector();

			for (int k = firstEmptyIndex; k < count; k++) {
				TOCNode curNode = (TOCNode) getNode(k);
				if (curNode.getNodeDisplayValue() == null || curNode.getNodeDisplayValue().length() == 0) {
					removeCount++;
					removeV.add(new Integer(k));
				}
			}

			// each removal shifts the later indexes down by one
			for (int k = 0; k < removeCount; k++) {
				// For example, with display values "a", "", "b", "" the indexes gathered are 1 and
				// 3, and the removals take index 1 and then index 3 - 1 = 2.
				TOCNode removeNode = (TOCNode) getNode(((Integer) removeV.get(k)).intValue() - k);
				remove(removeNode);
			}
			hasEmptyNodes = false;
		}
        processedCount = getNodeCount();
	}

	/**
	 * Adds up the parents' x and y recursively, stopping below a DSPage parent or at a result of
	 * type 262177; at the top it returns {0, 0}.
	 */
	private int[] absoluteOffset(JRVisiableResult result) {
		int offsets[] = new int[2];
		int[] baseXY = new int[2];
		if ((result.getParent() != null) && (result.getObjectType() != 262177) && !(result.getParent() instanceof DSPage)) {
			baseXY = absoluteOffset((JRVisiableResult) result.getParent());
			offsets[0] = ((JRVisiableResult) result.getParent()).getX() + baseXY[0];

			offsets[1] = ((JRVisiableResult) result.getParent()).getY() + baseXY[1];
		}

		return offsets;

	}

	/**
	 * For a result inside a section under a subreport, the offset is the subreport's y plus the
	 * heights of the visible sections and subreports before that section, and the subreport's own
	 * offset is added unless its type is 262177. For example, 50 + 20 + 30 = 100 with one hidden
	 * sibling skipped. If the section sits on a page, the offset is the section's y.
	 */
	private int sectionOffset(JRVisiableResult result) {
		int offsetY = 0;
		if ((result.getParent() != null) && (result.getParent() instanceof DSSection)) {
			JRObjectResult sectionParent = null;
			DSPage parentPage = null;
			int totalSize = 0;

			if (((DSSection) result.getParent()).getParent() != null) {
				if (!(((DSSection) result.getParent()).getParent() instanceof DSPage))
					sectionParent = (JRObjectResult) (((DSSection) result.getParent()).getParent());
				else
					parentPage = (DSPage) (((DSSection) result.getParent()).getParent());
			}

			int childrenSize = 0;
			if (sectionParent != null && (((DSSubReport) sectionParent).getChildren() != null))
				childrenSize = ((DSSubReport) sectionParent).getChildren().size();
			totalSize = 0;
			if (sectionParent != null)
				totalSize = ((DSSubReport) sectionParent).getY();

			for (int z = 0; z < childrenSize; z++) {
				if (!((DSSubReport) sectionParent).getChildren().get(z).equals(result.getParent())) {
					if (((DSSubReport) sectionParent).getChildren().get(z) instanceof DSSection) {
						if (!((JetBoolean) ((DSSection) ((DSSubReport) sectionParent).getChildren().get(z))
								.getPropertyByName("Invisible")).get())
							totalSize += ((DSSection) ((DSSubReport) sectionParent).getChildren().get(z)).getHeight();
					} else if (((DSSubReport) sectionParent).getChildren().get(z) instanceof DSSubReport) {
						if (!((JetBoolean) ((DSSubReport) ((DSSubReport) sectionParent).getChildren().get(z))
								.getPropertyByName("Invisible")).get())
							totalSize += ((DSSubReport) ((DSSubReport) sectionParent).getChildren().get(z)).getHeight();
					}
				} else {
					// Only siblings that come before the containing section are counted.
					break;
				}
			}
			if (parentPage != null) {
				totalSize = ((DSSection) result.getParent()).getY();
			}
			offsetY = totalSize;
			if ((sectionParent != null) && (sectionParent.getObjectType() != 262177))
				offsetY += sectionOffset((JRVisiableResult) sectionParent);
		}
		return offsetY;
	}

	public void setIsRefreshAllNode(boolean flag) {
		// The flag is pushed down the whole subtree.
		refreshAllNode = flag;
		int n = getNodeCount();
		for (int i = 0; i < n; i++) {
			((TOCNode) getNode(i)).setIsRefreshAllNode(flag);
		}
	}

	public void updataAllNodePageNum(int pageNum) {
		// Assigns one page number to this node and all its descendants.
		page = pageNum;

		int n = getNodeCount();
		for (int i = 0; i < n; i++) {
			((TOCNode) getNode(i)).updataAllNodePageNum(pageNum);
		}
	}
}
