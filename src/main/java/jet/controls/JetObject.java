/*
 * Maintains a tree of report objects linked by parent references, where the root, when it is
 * JetRootable, holds a naming table from name to object and a counting table from type prefix to
 * the highest number used. Names are picked lazily by getInstName, entered by registObject,
 * createNamingSystem or afterInitInternal, and dropped by setParent(null), beforeRemoved or
 * rename; several of these throw Error when the root is not JetRootable. Properties live in a
 * fixed array for names listed by getIndecialMap and in a hashtable for the rest, and property
 * groups are built from getPropGrpsDesc and cached once changed. deepDup works in two passes,
 * first creating every duplicate and recording it in orig2Dup, then copying values so references
 * can be redirected to the copies. destory releases properties, aliases, groups and the links that
 * referencers hold to this object.
 */
package jet.controls;

import com.mirevo.util.JRLog;

import java.awt.Event;
import java.awt.Frame;
import java.awt.Image;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import jet.JResource;
import jet.convert.NodeInfo;
import jet.convert.PropInfo;
import jet.datastream.DSTemplatible;
import jet.log.JRLogger;
import jet.report.ole.JetRptOLEObject;
import jet.reportLogic.objectLogic.OLEObjectLogic;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.util.Containable;
import jet.util.HashVector;
import jet.util.TreeIterater;

/**
 * Subclasses adapt it by overriding getIndecialMap, getPropGrpsDesc, getInstancePrefix and
 * afterInit, whose base versions give an empty index map, an empty or null group description, the
 * class name with dots turned into underscores, and no action.
 */
public abstract class JetObject implements NodeInfo {

    /** 索引属性集 */
    private JetProperty[] indexedProperties = null;
    /**
     * 该对象所在文档中schemaLocation的位置。
     */
    public String schemaLocation = null;

    /**
     * Walking these links upward reaches the root whose naming tables serve every name lookup;
     * setParent changes it with naming bookkeeping, setParentDirectly without.
     */
    private JetContainable parent = null;
    /**
     * Stays null until addReferencer is first called; destory walks it and then discards it.
     */
    private Vector referencers = null; // contain the objects refer to this obj
    /**
     * Null until getInstName assigns a name or setInstName, setInstNameDirectly or registObject
     * sets one; setParent(null) resets it so a reattached object is named again.
     */
    private String instName; // instance name
    // ////////////////////////////////////////////////
    public static boolean debug = false;

    public static boolean profiling = false;

    static Frame frame = null;
    // /////////////////////////////////////////////////


    /**
     * Hashtable containing the non-indexed properties of this object.
     * Map type: name-key, property object-value
     */
    protected Hashtable properties;

    /**
     * A HashVector contained the names and instances of PropertyGroups. The
     * key type: String, name of the PropertyGroup. The value
     * type: PropertyGroup
     */
    private HashVector propertyGroups;

    /**
     * status variable: is editable
     */
    public boolean bEditable = true;


    /**
     * this value is a templateObject
     */
    protected JetObject template;


    /** 为true时setInstName()不做改名 */
    public static boolean UPDATENAME = false;

    /**
     * 导入时因重名而改名的对象：原限定名 -> 新名
     * 以保证后来的引用知道新名
     */
    private Hashtable aliases = null;

    /**
     * for developer's tracing info.
     */
    private static JRLogger logger = JRLogger.getLogger(JetObject.class.getName());

    /**
     * Get the parent of the data
     * @return parent data, null if top
     */
    public JetContainable getParent() {
        return parent;
    }

    /**
     * Set the parent of this data
     * @param parent the new parent
     */
    public void setParent(JetContainable parent) {
        // 如果设置为新的parent为null的话，这个对象就被从命名表中去掉
        if (parent == null && instName != null) {
            // The key is taken before instName is cleared, because instanceKey reads the current
            // name.
            String key = instanceKey();
            // this.parent is only replaced at the end, so getRoot still reaches the tree being
            // left and the name is removed from that tree's table.
            JetObject root = getRoot(this);
            if (root instanceof JetRootable) {
                ((JetRootable) root).getNamingTable().remove(key);
                instName = null;	//for renaming after shunt
                // Clearing the flag on the whole subtree lets afterNewTree run afterInit again
                // once it is attached to a new tree.
                resetAfterInit();
            } else {
                // Detaching a named object whose root has no naming table is treated as a fatal
                // error, and the parent is not changed.
                throw new Error(JResource.getMessage("ERROR_1") + root.getClass().getName());
            }
        }
        // Non-null parents and unnamed objects reach this line directly, with no naming work.
        this.parent = parent;
    }

    /** 非递归地遍历子树，将所有对象的bAfterInited重置为false */
    private void resetAfterInit() {
        // Iterative pre-order walk: vs holds the child Vector of each container on the current
        // path, si the index of the next child to visit in it, and n the path depth, so deep trees
        // need no recursion.
        Vector[] vs = new Vector[CAPACITY];
        Vector v;
        int[] si = new int[CAPACITY];
        int ln = CAPACITY;
        int n = 0;

        JetObject obj = this;
        do {
            // Cleared before descending, so each container is reset before its children.
            obj.bAfterInited = false;
            if (obj instanceof JetContainable) {
                // 有子对象
                v = ((JetContainable) obj).getChildren();
                // Empty containers fall through to the backtracking loop like leaves.
                if (v.size() != 0) {
                    // 检查容量，必要时动态扩容
                    if (n >= ln) {
                        Vector[] tmpV = new Vector[ln + CAPACITY];
                        int[] tmpInt = new int[ln + CAPACITY];
                        System.arraycopy(vs, 0, tmpV, 0, ln);
                        System.arraycopy(si, 0, tmpInt, 0, ln);
                        vs = tmpV;
                        si = tmpInt;
                        ln += CAPACITY;
                    }
                    // 记录起始元素位置
                    vs[n] = v;
                    // 1 is stored because element 0 is visited right now.
                    si[n++] = 1;
                    obj = (JetObject) v.elementAt(0);
                    continue;
                }
            }
            // 没有子对象：回溯到仍有未访问子对象的容器
            for (; n > 0; --n) {
                v = vs[n - 1];
                int i = si[n - 1];
                // 明确当前容器中有无其他对象
                if (v.size() > i) {
                    ++si[n - 1];
                    obj = (JetObject) v.elementAt(i);
                    break;
                }
            }
        } while (n > 0);
    }


    /**
     * for internal use only. called by containable objects on remove child
     */
    public void beforeRemoved() {
        // Nothing happens unless the root has a naming table.
        JetObject root = getRoot(this);
        if (root instanceof JetRootable) {
            String key = instanceKey();

            // The counter is only touched when the name was really in the table, so a second call
            // for the same object does not count down again.
            if (((JetRootable) root).getNamingTable().remove(key) != null) {
                Hashtable nc = ((JetRootable) root).getNamingCount();
                key = typeKey();
                Integer namedCount = (Integer) nc.get(key);
                // e.g. a stored count of 3 becomes 2, while a count of 0 removes the entry so
                // numbering for the type starts again from the bare prefix.
                if (namedCount != null) {
                    int i = namedCount.intValue();
                    if (i >= 1) {
                        nc.put(key, new Integer(i - 1));
                    } else {
                        // 删掉最后一个实例，要重新重数字开始数
                        nc.remove(key);
                    }
                }
            }
        }
    }

    /**
     * Adds the property to this object, detaching it from its previous owner.
     */
    public Object add(JetProperty prop) {
        // Only a property owned by another object is detached. removeFromPropManager on the old
        // owner sets reference properties to null, so the referred value (the unit string for
        // JetReferences, the raw value otherwise) is captured first and written back once this
        // object is the owner.
        if (prop.owner != null && prop.owner != this) {
            // A reference keeps what it refers to, now recorded with this object as referencer.
            Object ref = prop instanceof JetReferences ? prop.toUnitString() : prop.value;
            prop.owner.removeFromPropManager(prop.key);
            prop.owner = this;
            if (prop instanceof JetReference || prop instanceof JetReferences) {
                prop.setObject(ref);
            }
        }
        // Also reached for an unowned property or one already owned here; appendToPropManager
        // replaces whatever is stored under the same key and returns it.
        prop.owner = this;
        return appendToPropManager(prop.key, prop);
    }

    /**
     * Unlike add, the previous owner is not told; it keeps the property in its own store while the
     * owner field now names this object.
     */
    public Object addProperty(JetProperty prop) {
        prop.owner = this;
        return appendToPropManager(prop.key, prop);
    }

    /**
     * A reference property removed this way is set to null and loses its owner.
     */
    public void remove(String name) {
        removeFromPropManager(name);
    }

    /**
     * 向parent传递id为-1000的事件
     */
    public boolean handleEvent(Event evt) {
        // Only id -1000 propagates, and only once afterInit has run on this object; each level
        // rewrites the target to itself before forwarding, so the receiver sees its direct child.
        // Other events and parentless objects return false.
        if (evt.id == -1000) {
            if (isAfterInit()) {
                if (parent != null) {
                    evt.target = this;
                    return ((JetObject) parent).handleEvent(evt);
                }
            }
        }
        return false;
    }

    /**
     * 修改可编辑状态
     */
    public void setEditable() {
        bEditable = true;
    }

    /**
     * Empty hook for subclasses; finalize calls it when the object is garbage collected.
     */
    public void close() {
    }

    @Override
    protected void finalize() {
        close();
    }

    /**
	 * isNeedQuotes
	 * 
	 * @param type
	 */
    public static boolean isNeedQuotes(int type) {
        // True for exactly six type codes, 1, 12, -1, 91, 92 and 93; any other code gives false.
        return (type == 1 || type == 12 || type == -1 || type == 91
                || type == 92 || type == 93);
    }

    /**
     * whether afterInit() has been called
     */
    protected boolean bAfterInited = false;

    /** <code>CAPACITY</code> 缺省初始可记录的下层对象个数 */
    private static final int CAPACITY = 10;

   
    /**
     * updateName runs first so the type counter is at least the number at the end of an existing
     * name, or a fresh name is drawn; registration then overwrites any entry under the same name,
     * since isImport is false.
     */
    public final void afterInitInternal() {
        updateName();
        registObject(instanceKey(), this, false);
    }

    /**
     * 当一个新树挂上时被调用，此时相关关系已经建立，只要做自己的初始化就可以了
     */
    public void afterInit() {
    }

    /**
     * 判断当前JetObject是不是刚初始化过
     * @return true : 已经初始化过 ; otherwise false.
     */
    public boolean isAfterInit() {
        return bAfterInited;
    }

    /**
     * get the qualified name of the object: the instance names of all
     * ancestors and of this object joined by "."
     * @return String (the qualify name)
     */
    public final String getQualifyName() {
        // May assign a name, and advance the type counter, if this object has none yet.
        if (instName == null) {
            getInstName();
        }
        return buildQualifiedName(instName);
    }

    /**
     * Prepends each ancestor's instName field directly, without getInstName; e.g. a root R
     * containing S containing L gives R.S.L.
     */
    private String buildQualifiedName(String instName) {
        if (parent == null) {
            return instName;
        } else {
            String name = instName;
            JetObject ancestor = (JetObject) parent;
            while (ancestor != null) {
                name = ancestor.instName + "." + name;
                ancestor = (JetObject)(ancestor.parent);
            }
            return name;
        }
    }

    /**
     * returns the instance name, assigning a unique one from the root's
     * naming tables if this object is not named yet
     * @return String (the class instance name)
     */
    public String getInstName() {
        // Only picks the name and advances the counter; entering it in the naming table is left to
        // registObject and createNamingSystem.
        if (instName == null) // not named yet
        {
            int updateNum = 0;
            JetObject root = getRoot(this);
            String instPrefix = getInstancePrefix();
            // get unique name
            if (root instanceof JetRootable) {
                Hashtable nc = ((JetRootable) root).getNamingCount();
                Integer num = (Integer) nc.get(typeKey());
                Hashtable nt = ((JetRootable) root).getNamingTable();
                boolean addAtle = false;
                // With a stored count c the search starts at c+1 and skips taken names; e.g. c=2
                // with P3 free gives P3, and 3 is stored back as the new count.
                if (num != null) {
                    addAtle = true;
                    updateNum = num.intValue() + 1;
                    while (nt.get(instPrefix + updateNum) != null) {
                        updateNum = updateNum + 1;
                    }
                } else if (nt.get(instPrefix) != null) {
                    addAtle = true;
                    updateNum = updateNum + 1;
                    while (nt.get(instPrefix + updateNum) != null) {
                        updateNum = updateNum + 1;
                    }
                }
                // Otherwise the bare prefix is free and 0 is stored, so the next unnamed object of
                // this type gets prefix1 or higher.
                updateNum = addAtle ? updateNum : 0;
                nc.put(typeKey(), new Integer(updateNum));
            } else {
                // Without a naming table only a parentless object may name itself; it gets the
                // bare prefix and nothing is recorded.
                if (root.equals(this) && root.getParent() == null) {
                    updateNum = 0;
                } else {
                    throw new Error(JResource.getMessage("ERROR_1") + root + " ," + this + ", " + getParent() + root.getClass().getName());
                }
            }
            if (updateNum == 0) {
                this.instName = instPrefix;
            } else {
                this.instName = instPrefix + updateNum;
            }
        }

        return instName;
    }

    /**
     * 返回以'_'代替'.'的完整类名
     * @return 实例名前缀
     */
    public String getInstancePrefix() {
        // e.g. a class jet.controls.Foo gives jet_controls_Foo.
        return getClass().getName().replace('.', '_');
    }

    /**
     * @return an empty prefix by default
     */
    public String getPrefix() {
        return "";
    }

    /**
     * updates the root's naming count with the number at the end of the
     * current name, or assigns a name if there is none
     */
	private void updateName() {
		// For an existing name the counter is raised, never lowered, to the number at its end:
		// stored 2 and name X5 store 5, stored 7 and name X5 keep 7. Later names drawn by
		// getInstName therefore start above numbers already in use.
		if (instName != null) {
			JetObject root = getRoot(this);
			if (!(root instanceof JetRootable)) {
				throw new Error(JResource.getMessage("ERROR_1") + root.getClass().getName());
			}
			Hashtable nc = ((JetRootable) root).getNamingCount();
			int numOfName = JetObject.getNameCount(instName);
			Integer storedCount = (Integer) nc.get(typeKey());
			int update = 0;
			if (storedCount != null) {
				update = storedCount.intValue();
			}
			update = update > numOfName ? update : numOfName;
			if (update >= 0) {
				nc.put(typeKey(), new Integer(update));
			}
		} else {
			getInstName();
		}
	}

    /**
     * read the tail significant number as the integer named index
     * @param name the obj name
     * @return the number at the end of the name, 0 if none
     */
    public static int getNameCount(String name) {
        // Scans back over trailing ASCII digits: Label12 gives 12, Label gives 0, 007 gives 7, and
        // an empty string gives 0. More digits than a long holds make parseLong throw
        // NumberFormatException, and the int cast keeps only the low 32 bits of larger values.
        int i = name.length() - 1;
        while (i >= 0 && name.charAt(i) >= '0' && name.charAt(i) <= '9') {
            --i;
        }
        if (i == name.length() - 1) {
            return 0;
        } else {
            return (int) Long.parseLong(name.substring(i + 1));
        }
    }

    /**
     * @param name
     *            called by serialize when read object, no use for developer
     */
    public final void setInstName(String name) {
        // 已有名字且与新名字不同时，在命名表中改名
        if (this.instName != null && !UPDATENAME && !this.instName.equals(name)) {
            // For a first name, or with UPDATENAME true, only the field changes; otherwise rename
            // moves the entry and throws ArrayStoreException if the new name is taken, leaving the
            // field unchanged.
            rename(this.instName, name);
        }
        this.instName = name;
    }


    /**
     * Strips the trailing number and counts up from it until a name is free in both the naming
     * table and the count table; e.g. Text3 with Text4 taken gives Text5, and Text with Text1 free
     * gives Text1.
     */
    private String uniqueName(String prefix, Hashtable nt, Hashtable nc) {
        int i = getNameCount(prefix);
        if (i > 0) {
            // The number's decimal length decides how much is cut, so Text007 loses one character
            // and continues as Text008, and a trailing 0 counts as no number, so Text0 leads to
            // Text01.
            prefix = prefix.substring(0, prefix.length() - (new String(i + "")).length());
        }
        i++;
        while (nt.get(prefix + i) != null || nc.get(prefix + i) != null) {
            i++;
        }

        return prefix + i;
    }

    /**
     * delete old name from NT, update instCount table and register
     * the object under the new name in NT
     * @param oldName String
     * @param newName String
     */
    public final void rename(String oldName, String newName) {
        // Changes only the tables; setInstName assigns the field after this returns. The clash
        // check comes first, so on failure nothing has been changed.
        JetObject root = getRoot(this);
        if (root instanceof JetRootable) {
            Hashtable nt = ((JetRootable) root).getNamingTable();

            // 新名字已被占用
            if (nt.get(newName) != null)
            {
                // Callers see an ArrayStoreException carrying the message for the taken name.
                throw new ArrayStoreException(JResource.getMessage("ERROR_4", newName));
            }
            // delete old name from NT
            Object obj = nt.remove(oldName);
            // The counter entry is looked up under the old name with its trailing number cut, e.g.
            // Label3 decrements the entry for Label; a count of 0 removes the entry.
            int num = JetObject.getNameCount(oldName);
            if (num > 0) {
                oldName = oldName.substring(0, oldName.length() - (new String(num + "")).length());
            }
            // update instCount table
            Hashtable nc = ((JetRootable) root).getNamingCount();
            Integer namedCount = (Integer) nc.get(oldName);
            if (namedCount != null) {
                int i = namedCount.intValue();
                if (i >= 1) {
                    nc.put(oldName, new Integer(i - 1));
                } else {
                    nc.remove(oldName);
                }
            }
            // register self in NT
            if (obj != null) {
                nt.put(newName, obj);
            }
        } else {
            throw new Error(JResource.getMessage("ERROR_1") + root.getClass().getName());
        }
    }

    /**
     * sets the parent without touching the naming system
     * @param parent
     */
    public void setParentDirectly(JetContainable parent) {
        // Leaves the naming table, instName and afterInit flags untouched; fullDestory uses it
        // after beforeRemoved has already taken the name out.
        this.parent = parent;
    }

    /**
     * for shunt object undo situation
     */
    public void setInstNameDirectly(String name) {
        // Skips rename and the naming table.
        this.instName = name;
    }

    /**
     * Reads the field without assigning a name, unlike getInstName.
     */
    public String getInstNameDirectly() {
        return instName;
    }

    /**
     * 该方法返回给定全名在当前报表定义中对应的JetObject，找不到则返回null
     * @param name String
     * @return JetObject
     */
    public JetObject nameToObject(String name) {
        // Dotted names are first mapped through the root's aliases, filled by registObject on
        // import; the table is then tried with the full name and, failing that, with the part
        // after the last dot, so R.S.L falls back to L. Returns null when neither is found.
        Object obj = null;
        int i = 0;
        JetObject root = getRoot(this);

        i = name.lastIndexOf('.');
        if ((i > -1) && root.aliases != null && root.aliases.containsKey(name)) {
            name = (String) root.aliases.get(name);
        }
        if (root instanceof JetRootable) {
            Hashtable nt = ((JetRootable) root).getNamingTable();
            obj = nt.get(name);
            if (obj == null && i > -1) {
                obj = nt.get(name.substring(i + 1));
            }
        } else {
            throw new Error(JResource.getMessage("ERROR_1") + root.getClass().getName());
        }
        return (JetObject) obj;
    }

    /**
     * registers the object in the root's naming table; if isImport is true
     * and the name is taken, the object gets a new unique name
     * @param name
     * @param obj
     * @param isImport
     */
    public void registObject(String name, JetObject obj, boolean isImport) {
        // Without import, or when the name is free, any entry under the name is overwritten.
        JetObject root = getRoot(this);
        if (root instanceof JetRootable) {
            Hashtable nt = ((JetRootable) root).getNamingTable();
            if ((isImport) && nt.get(name) != null) // same name object exists
            {
                // The new name also avoids keys of the count table, not only registered names.
                String uniq = uniqueName(name, nt, ((JetRootable) root).getNamingCount());


                boolean bJetObj = false;
                if (obj instanceof DSTemplatible) {
                    int objectType = ((DSTemplatible) obj).getObjectType();
                    int aliasFlag = 0x200;
                    // Only objects whose DSTemplatible type has bit 0x200 set get an alias entry;
                    // the others are renamed without one.
                    if ((objectType & aliasFlag) == aliasFlag) {
                        bJetObj = true;
                    }
                }
                if (bJetObj) {
                    if (root.aliases == null) {
                        root.aliases = new Hashtable();
                    }
                    // getQualifyName runs before instName is overwritten, so the alias maps the
                    // old qualified name to the new name and nameToObject can still resolve
                    // references written with the old name.
                    root.aliases.put(obj.getQualifyName(), uniq);
                }
                obj.instName = uniq;
                nt.put(uniq, obj);
            } else {
                nt.put(name, obj);
            }
        } else {
            throw new Error(JResource.getMessage("ERROR_1") + root.getClass().getName());
        }
    }

    /**
     * getRoot(), getAncestor, getDescendant
     * @param ix JetObject
     * @return JetObject
     */
    public static JetObject getRoot(JetObject ix) {
        // An object without a parent is its own root; passing null returns null.
        JetObject iy = ix;
        while (iy != null) {
            ix = iy;
            iy = (JetObject) iy.getParent();
        }
        return ix;
    }

    /**
     * Starts with ix itself, so a matching ix is returned; null when nothing on the path up
     * matches.
     */
    public static JetObject getAncestor(JetObject ix, Class c) {
        JetObject iy = ix;
        while (iy != null) {
            if (c.isInstance(iy)) {
                return iy;
            }
            iy = (JetObject) iy.getParent();
        }
        return null;
    }

    /**
     * Returns the first node TreeIterater yields that is an instance of c, or null once it yields
     * null.
     */
    public static JetObject getDescendant(JetObject ix, Class c) {
        TreeIterater tri = new TreeIterater(ix, false, true);
        Object node;
        while ((node = tri.next()) != null) {
            if (c.isInstance(node)) {
                return (JetObject) node;
            }
        }
        return null;
    }

    /**
     * recursively calls afterInit() on the new tree
     * @param tree JetObject
     */
    public final static void afterNewTree(JetObject tree) {
        // Post-order: children run afterInit before their container. A subtree whose top already
        // has the flag set is skipped as a whole, children included.
        if (!tree.bAfterInited) {
            if (tree instanceof JetContainable) {
                Vector children = ((JetContainable) tree).getChildren();
                int size = children.size();
                for (int i = 0; i < size; i++) {
                    JetObject obj = (JetObject) children.elementAt(i);
                    afterNewTree(obj);
                }
            }
            tree.afterInit();
        }
        tree.bAfterInited = true;
    }

    /**
     * Import variant: a container root clears its table first and objects with taken names are
     * renamed.
     */
    public void createNamingSystemB() {
        createNamingSystem(true);
    }

    /**
     * 将整棵子树注册到命名表中
     */
    public void createNamingSystem() {
        // Entries with equal names are overwritten rather than renamed.
        createNamingSystem(false);
    }

    /**
     * registers this object and all its descendants in the naming table.
     * @param moveFlag if true, a root clears its naming table first and
     *                 objects with names already taken get new unique names
     */
    public void createNamingSystem(boolean moveFlag) {
        // The table is cleared only when the starting object is both JetRootable and a container;
        // from any other object the existing entries stay, and with moveFlag clashes with them are
        // renamed.
        if (this instanceof JetRootable && this instanceof JetContainable && moveFlag) {
            ((JetRootable) this).getNamingTable().clear();
        }

        // Same explicit-stack pre-order walk as resetAfterInit, registering each object before its
        // children.
        Vector[] vs = new Vector[CAPACITY];
        int[] si = new int[CAPACITY];
        int ln = CAPACITY;
        int n = 0;

        JetObject obj = this;
        Vector v;
        do {
            // instanceKey assigns a name to an unnamed object, so every object in the subtree ends
            // up named and registered; with moveFlag, clashes with names registered earlier in
            // this walk are renamed too.
            registObject(obj.instanceKey(), obj, moveFlag);
            if (obj instanceof JetContainable) {
                v = ((JetContainable) obj).getChildren();
                if (v.size() != 0) {
                    // 检查容量，必要时动态扩容
                    if (n >= ln) {
                        Vector[] tmpV = new Vector[ln + CAPACITY];
                        int[] tmpInt = new int[ln + CAPACITY];
                        System.arraycopy(vs, 0, tmpV, 0, ln);
                        System.arraycopy(si, 0, tmpInt, 0, ln);
                        vs = tmpV;
                        si = tmpInt;
                        ln += CAPACITY;
                    }
                    // 记录起始元素位置
                    vs[n] = v;
                    si[n++] = 1;
                    obj = (JetObject) v.elementAt(0);
                    continue;
                }
            }
            // 没有子对象：回溯到仍有未访问子对象的容器
            for (; n > 0; --n) {
                v = vs[n - 1];
                int i = si[n - 1];
                // 明确当前容器中有无其他对象
                if (v.size() > i) {
                    ++si[n - 1];
                    obj = (JetObject) v.elementAt(i);
                    break;
                }
            }
        } while (n > 0);
    }

    // a TreeBrowser flag
    public boolean canBeBrowse() {
        return true;
    }

    // the flag image shown on the TreeBrowser
    public Image getFlagImage() {
        return null;
    }

    /**
     * Copies structure and properties; the duplicates carry no instance names and no templates.
     */
    public JetObject deepDup() {
        return deepDup(false);
    }

    /**
     * Keeps instance names; each duplicate is still detached when named, so setInstName only sets
     * the field.
     */
    public JetObject deepDupWithName() {
    	return deepDup(false,true);
    }

    public JetObject deepDup(boolean withTemplate) {
        return deepDup(withTemplate,false);
    }

    /**
     * The first pass builds every duplicate and fills orig2Dup, so the second pass can point
     * JetReference properties at copies inside the duplicated subtree; withName also makes
     * JetReferences be copied by their referenced names.
     */
    public JetObject deepDup(boolean withTemplate, boolean withName) {
        Hashtable orig2Dup = new Hashtable();
        Hashtable dup2Orig = new Hashtable();
        JetObject retVal = deepDupWithoutCopyProperties(orig2Dup, dup2Orig, withTemplate,withName);
        // copy properties & re-reference by looking orig2Dup
        copyProperties(this, orig2Dup, dup2Orig,withName);
        return retVal;
    }

    public JetObject deepDupWithoutCopyProperties(Hashtable orig2Dup, Hashtable dup2Orig, boolean withTemplate) {
        return deepDupWithoutCopyProperties(orig2Dup, dup2Orig, withTemplate, false);
    }

    /**
     * duplicates this object and its children without copying the property values;
     * the original/duplicate pairs are recorded in both maps.
     */
    public JetObject deepDupWithoutCopyProperties(Hashtable orig2Dup, Hashtable dup2Orig, boolean withTemplate, boolean withName) {
        // Needs a public no-argument constructor; any exception is logged and whatever was built
        // so far, possibly null, is returned.
        JetObject obj = null;
        try {
            obj = (JetObject) getClass().newInstance();
            if (withName) {
                obj.setInstName(getInstName());
            }
            if (withTemplate) {
                obj.setTemplate(getTemplate());
            }
            orig2Dup.put(this, obj);
            dup2Orig.put(obj, this);
            // Children of a JetRptOLEObject never reach orig2Dup; copyProperties also returns for
            // OLE objects before visiting children.
            if ((this instanceof JetContainable) &&
                    !(this instanceof JetRptOLEObject)) {
                // ole is also a container, its children are not duplicated
                Vector vec = ((JetContainable) this).getChildren();
                for (int i = 0; i < vec.size(); i++) {
                    JetObject curObj = (JetObject) vec.elementAt(i);
                    ((JetContainable) obj).add(curObj.deepDupWithoutCopyProperties(orig2Dup, dup2Orig, withTemplate, withName));
                }
            }
            // Property values are not copied here; copyProperties does that in the second pass.
            obj.schemaLocation = this.schemaLocation;
        } catch (Exception e) {
            if (logger.isErrorEnabled()) {
                logger.error("", e);
            }
        }
        return obj;
    }

    /**
     * Shallow: children are not copied and no name is set; copyProperties(des, src) keeps
     * reference targets pointing at the original objects.
     */
    public JetObject dup() {
        JetObject obj = null;
        try {
            obj = (JetObject) getClass().newInstance();
            obj.schemaLocation = this.schemaLocation;
        } catch (Exception e) {
            if (logger.isErrorEnabled()) {
                logger.error("", e);
            }
        }
        copyProperties(obj, this);
        return obj;
    }

    // copies the property values of obj and its children to their duplicates in orig2Dup
    public static void copyProperties(JetObject obj, Hashtable orig2Dup, Hashtable dup2Orig) {
        copyProperties(obj, orig2Dup, dup2Orig,false);
    }
    
    /**
     * Walks the original subtree; an object with no entry in orig2Dup ends the walk for that
     * branch.
     */
    public static void copyProperties(JetObject obj, Hashtable orig2Dup, Hashtable dup2Orig, boolean withRefNametoDup) {
        JetObject dupObj = (JetObject) orig2Dup.get(obj); // the duplicated counterpart of obj
        if (dupObj == null) {
            return;
        }
        Hashtable srcProps = obj.getProperties();
        // OLE objects copy every parameter through OLEObjectLogic and return before the child
        // loop.
        if (obj instanceof JetRptOLEObject) {
            Iterator itSrcProps = srcProps.entrySet().iterator();
            OLEObjectLogic oleObjectLogic = ObjectLogicFactory.getOleObjectLogic();
            while (itSrcProps.hasNext()) {
                Map.Entry en = (Map.Entry) itSrcProps.next();
                JetProperty sp = (JetProperty) en.getValue();
                oleObjectLogic.setOLEObjectParameter((JetRptOLEObject) dupObj, sp.getName(), sp.getObject(), sp.isChangeByOther());
            }

            return;
        }
        Hashtable destProps = dupObj.getProperties();

        // This iterates the duplicate's keys. Keys missing in the source are skipped.
        Enumeration enu = destProps.keys();
        while (enu.hasMoreElements()) {
            Object key = enu.nextElement();
            JetProperty prop = (JetProperty) srcProps.get(key);
            JetProperty desProp = (JetProperty) destProps.get(key);
            if (prop == null) {
                continue;
            }

            // The raw value is copied for every kind; reference kinds then have their target set
            // again below.
            desProp.value = prop.value;
            if (desProp instanceof JetReference) // its object is diff
            {
                JetReference r = (JetReference) prop;
                JetReference r2 = (JetReference) desProp;
                try {
                    // e.g. if A refers to B and both were copied, the copy of A refers to the copy
                    // of B; if B lies outside the copied subtree, the copy keeps referring to B
                    // itself.
                    Object refObj = r.getValue();
                    if (refObj != null) {
                        // refer to the duplicate if the referenced object was duplicated too
                        Object dupRef = orig2Dup.get(refObj);
                    	if (dupRef == null)
                            dupRef = refObj;
                        
                        r2.setObject(dupRef);
                    }
                } catch (NullPointerException ne) {
                    // A NullPointerException while resolving is traced and the property keeps the
                    // raw value copied above.
                    JRLog.trace(6, 6200000, ne);
                }
            }else if(desProp instanceof JetReferences && withRefNametoDup){
                // Each referenced name is followed by character 7, and trim drops the final one
                // because that character is below a space; names a and b become a, char 7, b.
                JetReferences r = (JetReferences) prop;
                JetReferences r2 = (JetReferences)desProp;
            	String[] values = r.getRefNames();
            	String strval ="";
            	for(int i=0;i<values.length;i++){
        			strval +=values[i] + (char) 7;
        		}
            	strval = strval.trim();
        		r2.set(strval);
            }else
            {
                try {
               	    // Reached also by JetReferences when names are not requested; column display
               	    // names and image path, URL, resource ID or resource path are copied
               	    // separately afterwards.
               	    desProp.setUnitValue(prop.toUnitString()); 
                    if (prop instanceof JetColumnName) {
                        ((JetColumnName) desProp).setDispName(((JetColumnName) prop).getDispName());
                    }
                    if (prop instanceof JetImgProperty) {
                        ((JetImgProperty) desProp).setPath(((JetImgProperty) prop).getPath());
                        ((JetImgProperty) desProp).setURL(((JetImgProperty) prop).getURL());
                        ((JetImgProperty) desProp).setResourceID(((JetImgProperty) prop).getResourceID());
                    } else if (prop instanceof JetImgVector) {
                        ((JetImgVector) desProp).setResourcePath(((JetImgVector) prop).getResourcePath());
                    }
                } catch (Exception e) {
                    JRLog.trace(6, 6200000, e);
                }
            }
            // Change-by markers are copied only when set on the source, so markers already on the
            // duplicate are never cleared here.
            if (prop.isChangeByOther()) {
                desProp.setChangeByObject(prop.getChangeByObject());
            }
			
			if (prop.isChagneByFmtt()) {
				desProp.setChangeByFmtt(prop.getChangeByFmtt());
			}

        	if (prop.isChangeByBL()) {
                desProp.setChangeByBL(prop.getChangeByBL());
            }
			if(prop.isSetRuntimeChgBy()){
				desProp.setRuntimeChangeBy(prop.getRuntimeChangeBy());
			}
		}
       
        // Recursion follows the original's children; each child finds its own duplicate through
        // orig2Dup.
        if (dupObj instanceof JetContainable) {
            Vector children = ((JetContainable) obj).getChildren();
            for (int i = 0; i < children.size(); i++) {
                copyProperties((JetObject) children.elementAt(i), orig2Dup, dup2Orig,withRefNametoDup);
            }
        }
    }

    /** copies the property values of src to des */
    public static void copyProperties(JetObject des, JetObject src) {
        // Unlike the map-based variant, reference targets are copied unchanged and no children are
        // visited.
        JetObject obj = des;
        Hashtable srcProps = src.getProperties();
        Hashtable destProps = des.getProperties();

        if (src instanceof JetRptOLEObject) {
            Iterator itSrcProps = srcProps.entrySet().iterator();
            OLEObjectLogic oleObjectLogic = ObjectLogicFactory.getOleObjectLogic();
            while (itSrcProps.hasNext()) {
                Map.Entry en = (Map.Entry) itSrcProps.next();
                JetProperty sp = (JetProperty) en.getValue();
                oleObjectLogic.setOLEObjectParameter((JetRptOLEObject) obj, sp.getName(), sp.getObject(), sp.isChangeByOther());

            }

            return;
        }

        Enumeration enu = destProps.keys();
        while (enu.hasMoreElements()) {
            Object key = enu.nextElement();
            JetProperty prop = (JetProperty) srcProps.get(key);

            JetProperty desProp = (JetProperty) destProps.get(key);
            // The same property object on both sides needs no copying, and keys present only on
            // the destination are skipped.
            if (prop == desProp || prop == null) {
                continue;
            }
            String srcVal = prop.toUnitString();
            // A value is written only when the source unit string is null or differs, e.g. source
            // 5 and destination 5 is skipped, 5 and 7 is copied.
            if (srcVal == null || !srcVal.equals(desProp.toUnitString())) {
                if (desProp instanceof JetReference) {
                    JetReference r = (JetReference) prop;
                    JetReference r2 = (JetReference) desProp;
                    try {
                        r2.setObject(r.getValue());
                    } catch (NullPointerException ne) {
                        JRLog.trace(6, 6200000, ne);
                    }
                } else
                {
                    try {
                        desProp.setUnitValue(srcVal);
                        if (prop instanceof JetColumnName) {
                            ((JetColumnName) desProp).setDispName(((JetColumnName) prop).getDispName());
                        }

                        if (prop instanceof JetImgProperty) {
                            ((JetImgProperty) desProp).setPath(((JetImgProperty) prop).getPath());
                            ((JetImgProperty) desProp).setURL(((JetImgProperty) prop).getURL());
                            ((JetImgProperty) desProp).setResourceID(((JetImgProperty) prop).getResourceID());
                        }
                    } catch (Exception e) {
                        JRLog.trace(6, 6200000, e);
                    }
                }
            }
            // Markers are copied even for properties whose values were equal.
            if (prop.isChangeByOther()) {
                desProp.setChangeByObject(prop.getChangeByObject());
            }
            if (prop.isChangeByBL()) {
                desProp.setChangeByBL(prop.getChangeByBL());
            }
            if (prop.isChagneByFmtt()) {
				desProp.setChangeByFmtt(prop.getChangeByFmtt());
			}
            if(prop.isSetRuntimeChgBy()){
            	desProp.setRuntimeChangeBy(prop.getRuntimeChangeBy());
            }
        }
    }

    /**
     * the property groups routines.
     * get an PropertyGroup
     * @param name String
     * @return the found PropertyGroup
     */
    public final JetPropertyGroup getPropertyGroup(String name) {
        // Goes through getPropertyGroups, so before groups are cached it searches a set rebuilt
        // from getPropGrpsDesc on each call.
        JetPropertyGroup group = null;
        HashVector groups = getPropertyGroups();
        if (groups != null && groups.size() != 0) {
            group = (JetPropertyGroup) groups.get(name);
        }
        return group;
    }

    /**
     * Returns the first group, in the HashVector's enumeration order, holding a property with that
     * name; null if none matches or there are no groups.
     */
    public final String getGroupNamebyPropName(String propertyName) {
        HashVector groups = getPropertyGroups();
        int i = 0;
        if (groups == null) {
            return null;
        }
        Enumeration en = groups.elements();
        while (en.hasMoreElements()) {
            Object key = en.nextElement();
            JetPropertyGroup thisGroup = (JetPropertyGroup) groups.get(key);
            if (thisGroup == null) {
                continue;
            }
            Vector groupProps = thisGroup.getProperties();
            int propCount = groupProps.size();
            for (i = 0; i < propCount; i++) {
                String propName = ((JetProperty) groupProps.get(i)).getName();
                if (propName.equals(propertyName)) {
                    return thisGroup.getName();
                }
            }
        }
        return null;
    }

    /**
     * 若不含属性组则返回空Vector,否则返回属性组的拷贝
     */
    public final Vector getEditableProperties() {
        HashVector groups = getPropertyGroups();
        if (groups == null) {
            return new Vector();
        }
        return (Vector) groups.clone();
    }

    /**
     * Returns the properties which are not in any property group
     */
    public final Hashtable getDisEditJetPropByByGroup() {
        // With no groups getEditalbeJetProp returns every property, so the result is empty;
        // Hashtable.contains compares values, so any property found in a group is left out.
        Hashtable ht = new Hashtable(10, 1.0f);
        Hashtable allProps = getProperties();
        Hashtable editable = getEditalbeJetProp();
        Enumeration enu = allProps.elements();
        while (enu.hasMoreElements()) {
            JetProperty prop = (JetProperty) enu.nextElement();
            if (editable.contains(prop)) {
                continue;
            } else {
                ht.put(prop.key, prop);
            }
        }
        return ht;
    }

    /**
     * Returns the properties in the property groups, or all properties if there is no group
     */
    public final Hashtable getEditalbeJetProp() {
        // The fresh table is replaced when there are no groups; otherwise a property found in
        // several groups is stored once under its key.
        Hashtable ht = new Hashtable(10, 1.0f);
        HashVector groups = getPropertyGroups();
        if (groups == null || groups.size() <= 0) {
            ht = getProperties();
        } else {
            JetPropertyGroup group = null;
            Vector propsVec = null;
            Enumeration en = groups.Elements();
            while (en.hasMoreElements()) {
                group = (JetPropertyGroup) en.nextElement();
                propsVec = group.getProperties();
                for (int j = 0; j < propsVec.size(); j++) {
                    JetProperty prop = (JetProperty) propsVec.elementAt(j);
                    ht.put(prop.key, prop);
                }
            }
        }
        return ht;
    }

    /**
     * destroys this object and all its children
     */
    public final void fullDestory() {
        // Children are destroyed depth first and the vector emptied; then beforeRemoved takes this
        // object's name out and lowers its count, destory releases properties and referencer
        // links, and the parent link is cut without naming work.
        if (this instanceof Containable) {
            Vector children = ((Containable) this).getChildren();
            Iterator chil = children.listIterator();
            while (chil.hasNext()) {
                ((JetObject) chil.next()).fullDestory();
            }
            children.clear();
        }
        beforeRemoved();
        destory();
        setParentDirectly(null);
    }

    /**
     * The destroy method which is not recursive
     */
    public void destory() {
        // Reference properties are set to null before ownership is dropped, in both stores.
        if (indexedProperties != null) {
            for (int i = 0; i < indexedProperties.length; i++) {
                if (indexedProperties[i] != null) {
                    if (indexedProperties[i] instanceof JetReference) {
                        ((JetReference) (indexedProperties[i])).set((String) null);
                    } else if (indexedProperties[i] instanceof JetReferences) {
                        ((JetReferences) (indexedProperties[i])).set((String) null);
                    }
                    indexedProperties[i].owner = null;
                    indexedProperties[i] = null;
                }
            }
            indexedProperties = null;
        }

        if (properties != null) {
            // Keys are copied into a Vector first so entries can be removed from properties during
            // the loop.
            Iterator keyIter = (new Vector(properties.keySet())).iterator();
            while (keyIter.hasNext()) {
                JetProperty prop = (JetProperty) properties.remove(keyIter.next());
                if (prop != null) {
                    if (prop instanceof JetReference) {
                        ((JetReference) prop).set((String) null);
                    } else if (prop instanceof JetReferences) {
                        ((JetReferences) prop).set((String) null);
                    }
                    prop.owner = null;
                }
            }
            properties = null;
        }

        if (propertyGroups != null) {
            propertyGroups.clear();
            propertyGroups = null;
        }

        if (aliases != null) {
            aliases.clear();
            aliases = null;
        }

        if (referencers != null) {
            int i = referencers.size();
            while (--i >= 0) {
                // detach the referencer's reference to this object
                ((JetObject) referencers.get(i)).removeReferencesTo(this);
            }
            referencers.clear();
            referencers = null;
        }

        // The template's link is cleared only when it points back to this object; this object's
        // own template field stays as it is.
        if (template != null && template.getTemplate() == this) {
            template.setTemplate(null);
        }
    }

    /**
     * clears the first reference property pointing to the given object
     */
    private void removeReferencesTo(JetObject target) {
        // Each store is scanned separately. A scan ends after the first JetReference whose object
        // is target is cleared, or at the first JetReferences met, which is asked to remove target
        // whether or not it held it.
        if (indexedProperties != null) {
            for (int i = 0; i < indexedProperties.length; i++) {
                boolean searching = true;

                if (indexedProperties[i] instanceof JetReference) {
                    if (((JetReference) indexedProperties[i]).getObject() == target) {
                        ((JetReference) indexedProperties[i]).set((String) null);
                        searching = false;
                    }
                } else if (indexedProperties[i] instanceof JetReferences) {
                    ((JetReferences) indexedProperties[i]).removeReference(target);
                    searching = false;
                }
                if (searching == false) {
                    break;
                }
            }
        }

        if (properties != null) {
            for (JetProperty prop : (Collection<JetProperty>) properties.values()) {
                boolean searching = true;

                if (prop instanceof JetReference) {
                    if (((JetReference) prop).getObject() == target) {
                        ((JetReference) prop).set((String) null);
                        searching = false;
                    }
                } else if (prop instanceof JetReferences) {
                    ((JetReferences) prop).removeReference(target);
                    searching = false;
                }
                if (searching == false) {
                    break;
                }
            }
        } else {
            return;
        }
    }


    /**
     * removes all children and destroys this object
     */
    public void delete() {
        // Unlike fullDestory, children are only dropped from the vector, not destroyed, and this
        // object's name stays in the naming table.
        if (this instanceof Containable) {
            Vector children = ((Containable) this).getChildren();
            children.removeAllElements();
        }
        destory();
    }


    /**
     * @param templateObj JetObject
     */
    public final void setTemplate(JetObject templateObj) {
        template = templateObj;
    }

    /**
     * @return JetObject
     */
    public JetObject getTemplate() {
        return template;
    }

    /**
     * @return the objects referring to this object
     */
    public Vector getRefObjects() {
        // Returns the field itself, or null before the first referencer or after destory.
        return referencers;
    }

    /**
     * @param obj JetObject
     */
    public void addReferencer(JetObject obj) {
        // The same object added twice is stored twice; removeReferencer removes one occurrence per
        // call.
        if (referencers == null) {
            referencers = new Vector(5);
        }
        referencers.addElement(obj);
    }

    public void removeReferencer(JetObject obj) {
        if (referencers != null) {
            referencers.removeElement(obj);
        }
    }


    // =======================================================================================
    // private method
    // ===========================================
    private String typeKey() {
        // Keys the counting table; falls back to the raw class name when a subclass gives a null
        // or empty prefix.
        String typeKey = getInstancePrefix();
        if (typeKey == null || typeKey.length() == 0) {
            typeKey = getClass().getName();
        }
        return typeKey;
    }

    private String instanceKey() {
        // May assign and count a name when the object has none.
        return getInstName();
    }

    ///////////////////////////////////////////////////////////
    // Implement the interface NodeInfo
    // prpName can only be resolved to property
    public PropInfo getPropertyValue(String prpName) {
        // Only properties are resolved, by name; null when absent.
        return nameToProperty(prpName);
    }


    public NodeInfo getParentNode() {
        if (this.parent instanceof NodeInfo) {
            return (NodeInfo) parent;
        } else {
            return null;
        }
    }

    /**
     * @return the children, null if this is not a container
     */
    public Vector getChildren() {
        if (this instanceof JetContainable) {
            return ((JetContainable) this).getChildren();
        } else {
            return null;
        }
    }

    /**
     * @param prop 属性
     * @return 属性组名称和该属性在属性组中的次序，找不到则返回null
     */
    public Vector getPropertyGroupNameByProperty(JetProperty prop) {
        // Returns a two-element vector of the group name and the zero-based position as Integer,
        // e.g. the third property of group Font gives Font and 2; matching is by name and the
        // first group by index wins.
        HashVector groups = getPropertyGroups();
        if (groups != null) {
            Vector ret = new Vector();
            for (int j = 0; j < groups.size(); j++) {
                JetPropertyGroup group = (JetPropertyGroup) groups.objAt(j);
                Vector groupProps = group.getProperties();
                for (int i = 0; i < groupProps.size(); ++i) {
                    JetProperty myProp = (JetProperty) groupProps.get(i);
                    if (prop.getName().equals(myProp.getName())) {
                        ret.add(group.getName());
                        ret.add(new Integer(i));
                        return ret;
                    }
                }
            }
        }
        return null;
    }

    /**
     * @return map from property name to its index in the indexed property array
     */
    public HashMap getIndecialMap() {
        // The base version returns a new empty map, so every property goes to the hashtable;
        // subclasses that list names with indexes get array slots for them.
        return new HashMap();
    }

    public final boolean isInIndecialMap(String name) {
        Integer value = (Integer) getIndecialMap().get(name);
        if (value != null) {
            return true;
        }
        return false;
    }

    /**
     * Detail operations for adding property.
     * @param name
     * @param prop
     * @return the property previously stored under the name
     */
    protected final JetProperty appendToPropManager(String name, JetProperty prop) {
        // e.g. a map with x at 0 and y at 1 gives a two-slot array, and adding y fills slot 1. The
        // replaced property is returned with its owner and reference values untouched.
        if (isInIndecialMap(name)) {
            if (indexedProperties == null) {
                // The array is sized by the map, so the indexes must be within 0 to size-1.
                indexedProperties = new JetProperty[getIndecialMap().size()];
            }
            Integer value = (Integer) getIndecialMap().get(name);
            if (value == null) {
                return null;
            }
            // An index outside the array is logged and the property is not stored, although add
            // has already set its owner.
            if (value.intValue() >= indexedProperties.length) {
                JRLog.error(1, "FError On Definition-Level id=2");
                return null;
            }
            JetProperty old = indexedProperties[value.intValue()];
            indexedProperties[value.intValue()] = prop;
            return old;
        } else {
            if (properties == null) {
                // Created on first use with capacity 1 and load factor 1.0.
                properties = new Hashtable(1, 1.0f);
            }
            return (JetProperty) properties.put(name, prop);
        }
    }

    /**
     * Detail operations for removing property
     * @param name
     */
    protected final void removeFromPropManager(String name) {
        // A missing array, unknown index or empty slot makes this a no-op; a removed reference
        // property is set to null and loses its owner, which is why add captures the value first.
        if (isInIndecialMap(name)) {
            if (indexedProperties == null) {
                return;
            }

            Integer value = (Integer) getIndecialMap().get(name);
            if (value == null) {
                return;
            }
            if (value.intValue() >= indexedProperties.length) {
                return;
            }
            int index = value.intValue();
            if (indexedProperties[index] != null) {
                if (indexedProperties[index] instanceof JetReference) {
                    ((JetReference) indexedProperties[index]).set((String) null);
                } else if (indexedProperties[index] instanceof JetReferences) {
                    ((JetReferences) indexedProperties[index]).set((String) null);
                }
                indexedProperties[index].owner = null;
                indexedProperties[index] = null;
            }
        } else {
            if (properties == null) {
                return;
            }

            JetProperty prop = (JetProperty) properties.remove(name);
            if (prop != null) {
                if (prop instanceof JetReference) {
                    ((JetReference) prop).set((String) null);
                } else if (prop instanceof JetReferences) {
                    ((JetReferences) prop).set((String) null);
                }
                prop.owner = null;
            }
        }
    }


    /**
     * @return the property group descriptions: group name -> list of property names
     */
    public HashVector getPropGrpsDesc() {
        // Both results, an empty description when editable and null when not, lead
        // initPropertyGroups to an empty group set.
        if (bEditable) {
            return new HashVector();
        } else {
            return null;
        }
    }

    /**
     * Null gives null; each name vector is cloned so the copy's lists can change without touching
     * hv, while the names are shared. Values must be Vectors or the cast fails.
     */
    public static final HashVector duplicatePropGrpsDesc(HashVector hv) {
        if (hv == null) {
            return null;
        }
        HashVector dup = new HashVector(hv.size());
        Enumeration en = hv.keys();
        while (en.hasMoreElements()) {
            String key = (String) en.nextElement();
            dup.put(key, (Vector) ((Vector) hv.get(key)).clone());
        }
        return dup;
    }

    /**
     * get the properties of the object
     * @return 属性名对应属性对象
     */
    public Hashtable getProperties() {
        // A new table on each call, so adding or removing entries does not affect this object,
        // though the property objects are the live ones. Array entries are keyed by getName,
        // hashtable entries by their storage key, and a hashtable entry wins over an array entry
        // of the same name.
        Hashtable t = new Hashtable((indexedProperties != null ? indexedProperties.length : CAPACITY));
        if (indexedProperties != null) {
            for (int i = 0; i < indexedProperties.length; ++i) {
                if (indexedProperties[i] != null) {
                    t.put(indexedProperties[i].getName(), indexedProperties[i]);
                }
            }
        }
        if (properties != null)
            t.putAll(properties);

        return t;
    }

    /**
     * get property by given name, if not existed, then return null
     * @param name
     * @return the property
     */
    public JetProperty nameToProperty(String name) {
        // The array slot is tried first; an empty slot or a name outside the index map falls back
        // to the hashtable.
        Integer value = (Integer) getIndecialMap().get(name);
        JetProperty prop = null;
        if (value != null && indexedProperties != null) {
            prop = indexedProperties[value.intValue()];
        }
        if (prop == null && properties != null) {
            prop = (JetProperty) properties.get(name);
        }
        return prop;
    }

    /**
     * get all properties's names
     * @return String[]
     */
    public String[] getPropNames() {
        // Array names come first in slot order, then hashtable keys; a name present in both stores
        // appears twice.
        Vector<String> retVect = new Vector<String>();
        if (indexedProperties != null) {
            for (int i = 0; i < indexedProperties.length; ++i) {
                if (indexedProperties[i] != null) {
                    retVect.add(indexedProperties[i].getName());
                }
            }
        }
        if (properties != null) {
            for (String key : (Set<String>) properties.keySet()) {
                retVect.add(key);
            }
        }
        return retVect.toArray(new String[0]);
    }

    /**
     * builds the property groups from the descriptions if not done yet
     */
    synchronized private void initPropertyGroups() {
        // Built once and cached; synchronized so concurrent first calls build it only once. Names
        // that resolve to no property are skipped, and descriptions with empty lists produce no
        // group.
        if (propertyGroups == null) {
            HashVector descs = getPropGrpsDesc();
            if (descs != null && descs.size() != 0) {
                propertyGroups = new HashVector();
                String name;
                List names;
                Enumeration keys = descs.keys();
                while (keys.hasMoreElements()) {
                    name = (String) keys.nextElement();
                    names = (List) descs.get(name);
                    if (names == null || names.size() == 0) {
                        continue;
                    }
                    JetPropertyGroup group = new JetPropertyGroup(name);
                    for (int i = 0; i < names.size(); ++i) {
                        JetProperty prop = nameToProperty((String) names.get(i));
                        if (prop != null) {
                            group.addProperty(prop);
                        }
                    }
                    propertyGroups.put(name, group);
                }
            } else {
                // An empty HashVector, not null, marks the groups as built, so the description is
                // not read again.
                propertyGroups = new HashVector();
            }
        }
    }

    public final void addPropertyGroup(String name) {
        // Building first matters: once propertyGroups is non-null getPropertyGroups stops
        // rebuilding from the description, so the described groups must already be in it.
        initPropertyGroups();
        JetPropertyGroup group = (JetPropertyGroup) propertyGroups.get(name);
        if (group == null) {
            propertyGroups.put(name, new JetPropertyGroup(name));
        } else { // existing group is moved to the end
            // Re-adding an existing name keeps its properties and moves it to the end.
            propertyGroups.remove(name);
            propertyGroups.put(name, group);
        }
    }

    /**
     * Adds a property group at the given index
     */
    public final void addPropertyGroupAt(String name, int index) {
        initPropertyGroups();
        JetPropertyGroup group = (JetPropertyGroup) propertyGroups.get(name);
        if (group == null) {
            propertyGroups.putAt(name, new JetPropertyGroup(name), index);
        } else { // existing group is moved to the index
            // The group is removed before reinsertion so it occupies a single position.
            propertyGroups.remove(name);
            propertyGroups.putAt(name, group, index);
        }
    }

    public final void removePropertyGroup(String name) {
        // The removal lasts because the cached set is used from now on.
        initPropertyGroups();
        propertyGroups.remove(name);
    }

    /**
     * @param prop String
     * @param group String
     */
    public final void addPropertyToGroup(String prop, String group) {
        // An unknown group is ignored while an unknown property throws Error; Vector.contains
        // compares with equals, so a property already in the group is not added twice.
        initPropertyGroups();
        JetPropertyGroup targetGroup = getPropertyGroup(group);
        if (targetGroup == null) {
            return;
        }
        JetProperty prop2Add = nameToProperty(prop);
        if (prop2Add == null) {
            throw new Error(JResource.getMessage("ERROR_3", prop));
        } else {
            if (targetGroup.getProperties().contains(prop2Add)) {
                return;
            }
            targetGroup.addProperty(prop2Add);
        }
    }

    /**
     * @param group String
     * @param prop String
     */
    public final void removePropertyFromGroup(String group, String prop) {
        // Unknown group or property names are ignored.
        initPropertyGroups();
        JetPropertyGroup targetGroup = getPropertyGroup(group);
        if (targetGroup != null) {
            JetProperty removeProp = nameToProperty(prop);
            if (removeProp != null) {
                targetGroup.removeProperty(removeProp);
            }
        }
    }

    /**
     * @return HashVector
     */
    public HashVector getPropertyGroups() {
        // Before anything is cached, each call builds a fresh set from getPropGrpsDesc that is not
        // stored, so changes to it are lost; afterwards the cached set is returned.
        if (propertyGroups == null) {
            HashVector descs = getPropGrpsDesc();
            HashVector returnHashVector = new HashVector();
            if (descs != null && descs.size() != 0) {
                String name;
                List names;
                Enumeration keys = descs.keys();
                while (keys.hasMoreElements()) {
                    name = (String) keys.nextElement();
                    names = (List) descs.get(name);
                    if (names == null || names.size() == 0) {
                        continue;
                    }
                    JetPropertyGroup group = new JetPropertyGroup(name);
                    for (int i = 0; i < names.size(); ++i) {
                        JetProperty prop = nameToProperty((String) names.get(i));
                        if (prop != null) {
                            group.addProperty(prop);
                        }
                    }
                    returnHashVector.put(name, group);
                }
                return returnHashVector;
            } else {
                return returnHashVector;
            }
        } else {
            return propertyGroups;
        }
    }

    /**
     * Unlike destory, reference properties keep their values; only ownership is dropped. With
     * propertyGroups null, groups are built from the description again on next use, and only
     * properties present by then are included.
     */
    public final void removePropertiesAndGroups() {
        if (indexedProperties != null) {
            for (int i = 0; i < indexedProperties.length; i++) {
                if (indexedProperties[i] != null) {
					indexedProperties[i].owner = null;
				}
            }
            indexedProperties = null;
        }

        if (properties != null) {
            for (Iterator impl = properties.values().iterator(); impl.hasNext(); ) {
                JetProperty prop = (JetProperty) impl.next();
				prop.owner = null;
            }

            properties.clear();
            properties = null;
        }

        if (propertyGroups != null) {
            propertyGroups.clear();
            propertyGroups = null;
        }
    }

    /**
     * @param name String
     * @return whether the group exists in the already built property groups
     */
    public final boolean isIncludePropertyGroupDirectly(String name) {
        // Checks only the cached set, so it is false before the groups are built even when the
        // description names the group.
        if (propertyGroups == null) {
            return false;
        }
        return propertyGroups.containsKey(name);
    }

    /**
     * add a new property group in the property group list.
     * @param name String
     */
    public final void addPropertyGroupDirectly(String name) {
        // Unlike addPropertyGroup the description is not read; creating the cache here means
        // described groups never appear unless added explicitly.
        if (propertyGroups == null) {
            propertyGroups = new HashVector();
        }
        JetPropertyGroup group = (JetPropertyGroup) propertyGroups.get(name);
        if (group == null) {
            propertyGroups.put(name, new JetPropertyGroup(name));
        } else { // existing group is moved to the end
            propertyGroups.remove(name);
            propertyGroups.put(name, group);
        }
    }

    /**
     * add paramProperty to paramGroup
     * if can not find the prop, throw an error.
     *
     * @param propName
     * @param groupName
     */
    public final void addPropertytoGroupDirectly(String propName, String groupName) {
        // Missing groups are ignored, but an unknown property throws Error, as in
        // addPropertyToGroup.
        if (propertyGroups == null)//如果没有属性组，直接返回
        {
            return;
        } 
        JetPropertyGroup targetGroup = (JetPropertyGroup) propertyGroups.get(groupName);
        if (targetGroup == null)//如果没有该属性组，直接返回
        {
            return;
        }
        JetProperty prop2Add = nameToProperty(propName);
        if (prop2Add == null) {
            throw new Error(JResource.getMessage("ERROR_3", propName));
        } else {
            if (targetGroup.getProperties().contains(prop2Add)) {
                return;
            }
            targetGroup.addProperty(prop2Add);
        }
    }

    /**
     * Empty hook; nothing is added to the list here.
     */
    public void fillContextList(JetContextList contextList)
    {        
    }

}
