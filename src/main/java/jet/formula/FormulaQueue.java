package jet.formula;

import java.util.Hashtable;
import java.util.Vector;

import jet.universe.JetUFormula;

/**
 * The order in which the engine computes the formulas of a data container: by record in passes,
 * summaries by pass and group level, global summaries of group headers, footers and details,
 * constant formulas, and the formulas computed when pages are made, for the sections that show
 * them (the section queue) or for the container itself. A formula is queued once a queue.
 */
public class FormulaQueue {
	/** by pass, the Vector of formulas computed for each record */
	private Vector byRecord = new Vector();
	/** by pass, by group level, the Vector of summaries */
	private Vector sumQueue = new Vector();
	/** by pass, by group level, the Vector of aggregates computed for the groups */
	private Vector sumFunctions = new Vector();
	/** by group level, the global summaries of headers and footers */
	private Vector globalHSum = new Vector();
	private Vector globalFSum = new Vector();
	private Vector globalDSum = new Vector();
	private Vector constFmls = new Vector();
	private Vector fWheres = new Vector();
	/** a section to the Vector of the formulas computed for it when pages are made */
	private Hashtable sectionQueue = new Hashtable();
	/** the page-level formulas that are computed for the container */
	private Vector containerQueue = new Vector();
	/** every page-level formula, in the order queued */
	private Vector pageLevel = new Vector();
	/** the report formulas of the constant formulas, and of the on-the-fly ones, by name */
	private Hashtable cfFormulas = new Hashtable();
	private Hashtable flyFormulas = new Hashtable();
	/** formula name to the index of its group */
	private Hashtable fmlToGroupIdx = new Hashtable();
	private int groupSize = 0;
	private boolean summaryReferenced = false;

	public FormulaQueue() {
	}

	/**
	 * Grows the list with empty Vectors up to the index, so getters never return null and a new
	 * pass or level needs no setup. For example, an empty list and index 2 gain three Vectors. A
	 * negative index throws ArrayIndexOutOfBoundsException.
	 */
	private static Vector slot(Vector slots, int index) {
		while (slots.size() <= index)
			slots.addElement(new Vector());
		return (Vector) slots.elementAt(index);
	}

	/**
	 * Vector.contains compares with equals, so a formula is queued at most once per queue, and
	 * adding it again keeps its first position.
	 */
	private static void add(Vector v, Object o) {
		if (!v.contains(o))
			v.addElement(o);
	}

	public void addByRecordFormula(JetRptFormula formula, int pass) {
		add(slot(byRecord, pass), formula);
	}

	/**
	 * Getters create the slot as a side effect and return the live Vector, so changes to it change
	 * the queue.
	 */
	public Vector getByRecordQueue(int pass) {
		return slot(byRecord, pass);
	}

	/** @param groupSize the number of group levels */
	public void addSumFormula(JetRptFormula formula, int pass, int level, int groupSize) {
		// The count of levels only grows here; a smaller groupSize never lowers it.
		setGroupSize(Math.max(this.groupSize, groupSize));
		add(slot(slot(sumQueue, pass), level), formula);
	}

	public Vector getSumFmlQueue(int pass, int level) {
		return slot(slot(sumQueue, pass), level);
	}

	/**
	 * queues an aggregate for the groups of a level
	 *
	 * @throws ArrayIndexOutOfBoundsException when the level is not below the number of levels
	 */
	public void addSumFunction(Aggregation aggregation, int pass, int level, int groupSize) {
		// The check uses the groupSize passed in, and the stored count is left unchanged.
		if (level < 0 || level >= groupSize)
			throw new ArrayIndexOutOfBoundsException(level);
		add(slot(slot(sumFunctions, pass), level), aggregation);
	}

	public void addGlobalHSumQueue(JetRptFormula formula, int level, int groupSize) {
		setGroupSize(Math.max(this.groupSize, groupSize));
		add(slot(globalHSum, level), formula);
	}

	public Vector getGlobalHSumQueue(int level) {
		return slot(globalHSum, level);
	}

	public void addGlobalFSumQueue(JetRptFormula formula, int level, int groupSize) {
		setGroupSize(Math.max(this.groupSize, groupSize));
		add(slot(globalFSum, level), formula);
	}

	public Vector getGlobalFSumQueue(int level) {
		return slot(globalFSum, level);
	}

	public void addGlobalDSumQueue(JetRptFormula formula) {
		add(globalDSum, formula);
	}

	public void addConstFmlQueue(JetRptFormula formula) {
		add(constFmls, formula);
	}

	public Vector getConstFmlQueue() {
		return constFmls;
	}

	/** a formula that filters the records of the query */
	public void addFWhere(JetRptFormula formula) {
		add(fWheres, formula);
	}

	/**
	 * queues a page-level formula for the sections that show it
	 *
	 * @param formulaToSection formula name to its JetRptSection, or to a Vector of them
	 */
	public void putSectionQueue(JetRptFormula formula, Hashtable formulaToSection) {
		// The formula counts as page level even when no section shows it.
		add(pageLevel, formula);
		Object sections = formulaToSection == null ? null : formulaToSection.get(formula.getName());
		if (sections == null)
			return;
		// The map holds either one section or a Vector of sections; a single section counts as a
		// list of one.
		Vector list = sections instanceof Vector ? (Vector) sections : null;
		int n = list == null ? 1 : list.size();
		for (int i = 0; i < n; i++) {
			Object section = list == null ? sections : list.elementAt(i);
			Vector v = (Vector) sectionQueue.get(section);
			if (v == null)
				sectionQueue.put(section, v = new Vector());
			add(v, formula);
		}
	}

	public Hashtable getSectionQueue() {
		return sectionQueue;
	}

	/** queues a page-level formula that no section shows, computed for the container */
	public void addContainerQueue(JetRptFormula formula) {
		add(pageLevel, formula);
		add(containerQueue, formula);
	}

	public Vector getContainerQueue() {
		return containerQueue;
	}

	/** @return the formulas computed when pages are made */
	public Vector getPageLevelFormular() {
		return pageLevel;
	}

	public Vector getPageLevelFormulaNames() {
		Vector v = new Vector();
		// The names come in the order the formulas were queued.
		for (int i = 0; i < pageLevel.size(); i++)
			v.addElement(((JetRptFormula) pageLevel.elementAt(i)).getName());
		return v;
	}

	public void addCFFormulas(String name, JetUFormula formula) {
		// Hashtable rejects a null key or value, and the same name replaces the earlier formula.
		cfFormulas.put(name, formula);
	}

	public Hashtable getCFFormulas() {
		return cfFormulas;
	}

	public void addFlyFormulas(String name, JetUFormula formula) {
		flyFormulas.put(name, formula);
	}

	public Hashtable getFlyFormulas() {
		return flyFormulas;
	}

	public void addFmlToGroupIdx(JetRptFormula formula, int index) {
		// Keyed by name, so a second index for the same name replaces the first.
		fmlToGroupIdx.put(formula.getName(), new Integer(index));
	}

	public int getGroupSize() {
		return groupSize;
	}

	public void setGroupSize(int size) {
		groupSize = size;
	}

	/** @return whether a page-level formula uses a summary */
	public boolean hasSummaryReferncedFml() {
		return summaryReferenced;
	}

	public void setHasSummaryReferncedFml(boolean b) {
		summaryReferenced = b;
	}
}
