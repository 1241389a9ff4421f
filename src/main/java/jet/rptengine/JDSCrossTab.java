/*
 * Lays out a computed crosstab (header cells, body groups, aggregate labels and titles) as
 * positioned cells and grid infos, then cuts the result into page-sized parts. The setup calls
 * (setContext, setTemplate2, setCommunicatorWidth) must come before prepareRecord. prepareRecord
 * runs initialize, which reads template properties, sorts template fields by depth and measures
 * widths, heights and row/column visibility. buildBlocks then uses computeColumnRange,
 * buildXHeader, buildBody and layoutRows to fill one CTBlock with the columns that fit the usable
 * width. blockSplit, createPart, addXHeaderRow and addBodyRow copy block cells into DSCrossTab
 * parts kept in splittedParts, carrying their progress between calls in xHeaderPosition,
 * yHeaderAndBodyPosition and the pending cell arrays. With repeated aggregates, applyAggValues and
 * applyLabelFields swap the fields of one aggregate into slot 0 as the aggIndex cursor advances.
 */
package jet.rptengine;

import com.mirevo.datatypes.DataTypeUtils;
import com.mirevo.util.JRLog;

import guitools.Painter;
import guitools.toolkit.Unit;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.util.Hashtable;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.connect.DbChar;
import jet.connect.DbColDesc;
import jet.connect.DbValue;
import jet.controls.JetBoolean;
import jet.controls.JetEnumeration;
import jet.controls.JetNumber;
import jet.controls.JetString;
import jet.controls.JetUnitNumber;
import jet.controls.JetVector;
import jet.crosstab.CTCrossTab;
import jet.crosstab.CTCrossTabDef;
import jet.crosstab.CTGroup;
import jet.crosstab.CTHdrCell;
import jet.crosstab.CTHdrDef;
import jet.crosstab.CTNode;
import jet.crosstab.CrosstabData;
import jet.crosstab.CrosstabDataAdapter;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.datastream.CTGridInfo;
import jet.datastream.DSCTField;
import jet.datastream.DSCrossTab;
import jet.datastream.JRVisiableResult;
import jet.exception.UserException;
import jet.formula.JavaFormula;
import jet.formula.JetRptFormula;
import jet.naming.PropertyNameConstant;
import jet.report.JRObjectTemplate;
import jet.report.JetRptBox;
import jet.report.JetRptCTAggField;
import jet.report.JetRptCTAggSpecialField;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptCTDBField;
import jet.report.JetRptCTHdDBField;
import jet.report.JetRptCTHdDBTitleField;
import jet.report.JetRptCTHdLabelField;
import jet.report.JetRptCTHdTextField;
import jet.report.JetRptField;
import jet.report.JetRptForm;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.rptengine.creator.FormCreator;
import jet.rptengine.util.RunTimeTools;
import jet.util.DbValueFormat;
import jet.util.FontSets;
import jet.util.IntKeyHashtable;
import jet.util.IntVector;
import jet.util.JFieldValueNLSManager;
import jet.util.JRInterruptedException;
import jet.util.MiscTools;
import jet.util.NLSBundleInfo;
import jet.util.Propertiable;
import jet.util.ReportFormat;
import jet.util.TextBreaker;

/**
 * Runtime crosstab component that builds and splits its own layout; the split method of the
 * interface returns 0, and page splitting is done through blockSplit instead.
 */
public class JDSCrossTab extends DSCrossTab implements SplittableDSComponent {
	/** Table style: header cells are repeated instead of spanned */
	private boolean tableStyle = false;

	/** Aggregates are repeated block by block */
	private boolean repeatAgg = false;

	/** Aggregate titles are placed outside the row header */
	private boolean outSideAggTitle;

	/**
	 * When true, rebuild places body rows through rowMap instead of their own index, unless the
	 * crosstab has a single row.
	 */
	private boolean useRowMap;

	/**
	 * When set, every grid info added to a part gets its yCoord set to gridRowIndex, the running
	 * row number of the current part.
	 */
	private boolean dhtml;

	/** Set while the column header of a split part is being built */
	private boolean buildingColHeader;

	/** Useable height */
	private int useableHeight;

	/**
	 * First column of the next block; buildBlocks starts computeColumnRange here and stores the
	 * resulting end column back, so successive calls move across the columns.
	 */
	private int colPositionOfBlock;

	/** Grid row counter of the current part */
	private int gridRowIndex;

	private final int FLAG_OFF = 0;
	private final int FLAG_ON = 1;

	/** The engine */
	private JReportEngine engine = null;

	/** The crosstab template */
	private JetRptCTCrossTab crossTabTemplate;

	/** The runtime crosstab */
	private CTCrossTab crossTab;

	/** The crosstab definition */
	private CTCrossTabDef crossTabDef;

	/**
	 * The record passed to prepareRecord; it resolves runtime-bound properties and label texts and
	 * is set on every cell created here.
	 */
	private JRecord record;

	/** Useable width */
	private int useableWidth;

	/** Width forced when a single column does not fit */
	private int forcedWidth = -1;

	/** X header cells */
	private CTHdrCell[][] xHeaderCells;

	/** Y header cells */
	private CTHdrCell[][] yHeaderCells;

	/** Body groups */
	private CTGroup[][] bodyGroups;

	/**
	 * Values of special aggregate fields, indexed by body column, body row and aggregate; used
	 * when a special field is laid out.
	 */
	private DbValue[][][] aggSpecValues;

	/**
	 * Indexed by header level; slot 0 holds the db field of that level, slot 1 the text (total)
	 * field.
	 */
	private JetRptField[][] xHeaderFields;

	/**
	 * Same layout as xHeaderFields, for the row header levels.
	 */
	private JetRptField[][] yHeaderFields;

	/**
	 * Indexed by column layer, row layer and aggregate; the extra layer in each direction holds
	 * the total fields. With repeated aggregates only slot 0 of the last index is used and is
	 * overwritten by applyAggValues.
	 */
	private JetRptCTAggField[][][] aggFields;

	/** Aggregate label fields */
	private JetRptCTHdLabelField[][] labelFields;

	/**
	 * With repeated aggregates, every aggregate field of the template; applyAggValues copies those
	 * with one index into aggFields.
	 */
	private Vector repeatAggFields = new Vector<>();
	/**
	 * With repeated aggregates, every label field of the template; applyLabelFields copies those
	 * with one index into labelFields.
	 */
	private Vector repeatLabelFields = new Vector<>();

	/** Index of the aggregate currently applied */
	private int aggIndex = 0;

	/** Column at which the next aggregate starts */
	private int aggBoundary = 0;

	/** Number of columns belonging to one aggregate */
	private int colsPerAgg = 0;

	/** Columns where aggregate spans start */
	private IntVector aggSpanPositions;

	/**
	 * With repeated horizontal aggregates, the column count at which the next aggregate begins
	 * inside the current block; 0 means the block holds no boundary.
	 */
	private int aggSpanStart = 0;

	/**
	 * Running count of columns placed by computeColumnRange across all blocks, compared with
	 * aggBoundary and colsPerAgg.
	 */
	private int placedColCount = 0;

	/**
	 * Number of aggregates when they are repeated, else 1; buildBody divides rowCount by it to get
	 * the rows per aggregate in vertical layout.
	 */
	private int repeatAggCount = 1;

	/**
	 * Row index mapping read by rebuild when useRowMap is set.
	 */
	private int[] rowMap;

	/**
	 * In logic mode, the largest number of columns placed in one block.
	 */
	private int navigatorColNum;

	/**
	 * In logic mode, the number of body rows placed in one part by blockSplit.
	 */
	private int navigatorRowNum;

	/**
	 * Set by initialize when the template has a column title field at any level.
	 */
	private boolean hasColTitle;

	/**
	 * Set by initialize when the template has a row title field at any level.
	 */
	private boolean hasRowTitle;

	/**
	 * Column title fields by column header level; null where a level has none.
	 */
	private JetRptCTHdDBTitleField[] colTitleFields;

	/**
	 * Row title fields by row header level; null where a level has none.
	 */
	private JetRptCTHdDBTitleField[] rowTitleFields;

	/**
	 * Returned by isChangedBlock; this class never assigns it after initialization.
	 */
	private boolean changedBlock = true;

	/**
	 * When set through setEmpty, buildBody flags every body grid info as an empty aggregate grid
	 * regardless of its values.
	 */
	private boolean empty = false;

	/**
	 * Vertical gap between blocks, added after each block in buildBlocks and rebuild and removed
	 * once after the last.
	 */
	private int blockGap;

	/** Horizontal padding, twice the horizontal gap */
	private int xPadding;

	/** Vertical padding, twice the vertical gap */
	private int yPadding;

	/** Depth of the x header */
	private int colDepth;

	/** Depth of the y header */
	private int rowDepth;

	/**
	 * Aggregates per body cell; initialize sets it to 1 when aggregates are repeated, since each
	 * cell then shows one of them.
	 */
	private int aggDefCount;

	/**
	 * Number of body columns, the first dimension of bodyGroups.
	 */
	private int colCount;

	/**
	 * Number of body rows, read from the first body column.
	 */
	private int rowCount;

	/**
	 * Template heights of the column header levels, each aligned to the grid with padding;
	 * horizontal layout adds one slot for the label row.
	 */
	private int[] xHeaderHeights;

	/**
	 * Template height of each aggregate line of each body row, the fallback when a line has no
	 * measured height.
	 */
	private int[][] aggRowHeights;

	/** Line heights of each body row */
	IntKeyHashtable rowLineHeights;

	/**
	 * Width of each row header level; vertical layout adds one slot for the label column.
	 */
	private int[] yHeaderWidths;

	/** Width of the row header */
	private int yHeaderWidth;

	/** Height of the column header */
	private int xHeaderHeight;

	/**
	 * Width of each body column: its aggregate widths plus xPadding, possibly raised by header
	 * AutoFit.
	 */
	private int[] colWidths;

	/**
	 * Width of each aggregate position of each body column, indexed by column and position within
	 * a layout line.
	 */
	private int[][] aggColWidths;

	/** Layout of the aggregates in lines */
	private int[][] aggLayout;

	/**
	 * False for total columns whose SuppressAggreate property is true; hidden columns are skipped
	 * everywhere.
	 */
	private boolean[] colVisible;

	/**
	 * False for total rows whose SuppressAggreate property is true.
	 */
	private boolean[] rowVisible;

	/**
	 * With avoidOrphanHeader, the first visible row; addRepeatedHeaderHeight repeats the header
	 * only for rows after it. Otherwise it stays 0.
	 */
	private int firstVisibleRow;

	/**
	 * Template flag; when true, a suppressed total row moves its upper header cells down one row.
	 */
	private boolean rowTotalOnTop;

	/**
	 * Template flag; passed to computeAggWidths, and a suppressed total column moves its upper
	 * header cells one column right.
	 */
	private boolean columnTotalOnLeft;

	/**
	 * When true, no column header, corner, labels or titles are built or emitted.
	 */
	private boolean suppressColumnHeader;

	/**
	 * When true, the row header is left out and the body starts at xGap instead of yHeaderWidth.
	 */
	private boolean suppressRowHeader;

	/**
	 * When true, blockSplit repeats the column header at the top of each new page.
	 */
	private boolean repeatRowHeader;

	/**
	 * When true, blockSplit returns 0 rather than placing a column header that does not fit in the
	 * remaining space.
	 */
	private boolean avoidOrphanHeader = false;

	/**
	 * When true, CTBlock allocates grid info arrays and the builders create and fill CTGridInfo
	 * objects; initialize sets it true whatever the template says.
	 */
	private boolean hasBorder = false;

	/**
	 * Blocks built by the last buildBlocks call; each call adds at most one.
	 */
	private Vector blocks = new Vector<>();

	/**
	 * First column of the block being built.
	 */
	private int blockStartCol = 0;

	/**
	 * Column after the last one placed; colCount once all columns are placed.
	 */
	private int nextCol = 0;

	/**
	 * Last x header cell created at each level, duplicated or widened when a header spans into
	 * later columns or a new block.
	 */
	private DSCTField[] lastXHeaderFields;

	/**
	 * Grid info of the matching entry in lastXHeaderFields.
	 */
	private CTGridInfo[] lastXHeaderInfos;

	/** Cells left over from the previous page */
	private DSCTField[] pendingFields;

	/**
	 * Grid info of the matching entry in pendingFields; both are cleared once the rest of the cell
	 * is emitted.
	 */
	private CTGridInfo[] pendingInfos;

	/**
	 * Maps each text, label and title template to the DbChar value created by registerLabelValue.
	 */
	private Hashtable labelValues = null;

	/**
	 * When true, aggregate labels sit in a column beside the row header; otherwise they form a row
	 * below the column header.
	 */
	private boolean verticalLayout = false;

	/**
	 * Set when the template has any aggregate label field.
	 */
	private boolean hasLabels = false;

	/**
	 * When true, columns and rows are paged by the navigator counts, and prepareRecord builds no
	 * blocks.
	 */
	private boolean logicMode;

	/**
	 * Set by the caller to request a layout that fits a fresh page; layoutRows clears it when rows
	 * and header fit.
	 */
	private boolean needNewSpace;

	/**
	 * Set by buildXHeader when needNewSpace is on and the header alone is taller than the usable
	 * height, which keeps needNewSpace set.
	 */
	private boolean keepNewSpace;

	/**
	 * Caches the form index found for each template field, including -1 for fields with no form.
	 */
	private Hashtable formIndexes = null;

	/**
	 * Field mapping manager fetched from the communicator on first need and reused.
	 */
	JFieldValueNLSManager nlsManager = null;

	/**
	 * Bundle from the communicator; when its usage has the 0x200 bit, cells use it for data
	 * mapping.
	 */
	private NLSBundleInfo nlsBundle = null;

	/**
	 * Resolution used by alignToGrid; replaced by the communicator's value in initialize.
	 */
	private int resolution = 96;

	/**
	 * Passed to the AutoFit width measurement.
	 */
	private boolean highPrecision = true;

	/**
	 * Adapter through which formulas read crosstab values; initialize binds it to crosstabData.
	 */
	private CrosstabDataAdapter dataAdapter = new CrosstabDataAdapter();

	/**
	 * Holds the current header cell, group, nodes and formula values while a formula runs.
	 */
	private CrosstabData crosstabData = new CrosstabData();

	/**
	 * Formula runner obtained from the engine on first use and reused.
	 */
	private JavaFormula javaFormula = null;

	/**
	 * Runtime formulas of each template field, taken from the engine in initialize.
	 */
	private Hashtable formulaQueue;

	/** Direction of the alternative line color */
	private byte alternateDirection = 0;

	/**
	 * True for body columns under a non-total header when columns alternate colors.
	 */
	private boolean[] colAlternate;

	/**
	 * True for body rows under a non-total header when rows alternate colors.
	 */
	private boolean[] rowAlternate;

	/**
	 * Fill colors cycled by the alternating rows or columns; null entries mean no fill, and the
	 * vector stays null when the pattern list is empty.
	 */
	Vector alternateColors = null;

	/**
	 * Indices at which a run of alternating rows or columns begins, collected in initialize.
	 */
	IntVector alternateStarts = null;

	/**
	 * Width added to each column by the last AutoFit header level, reallocated for each such
	 * level.
	 */
	private int[] autoFitExtra;

	/**
	 * Set once a single column is wider than the usable width and has been placed anyway.
	 */
	private boolean forceBuild = false;

	/**
	 * When set, createPart keeps a forced width even after the usable width grows.
	 */
	private boolean bPrep = false;

	/**
	 * Package-private; the engine fills the component through setContext, setTemplate2 and
	 * setCommunicatorWidth before prepareRecord.
	 */
	JDSCrossTab() {
	}

	/**
	 * Sets the context of this object, which generally should be the
	 * JReportEngine to which this component is related.
	 */
	void setContext(JReportEngine engine, CTCrossTab crossTab,
			CTCrossTabDef crossTabDef) {
		this.engine = engine;
		this.crossTab = crossTab;
		this.crossTabDef = crossTabDef;
	}

	/**
	 * Sets the useable width.
	 */
	void setCommunicatorWidth(int useableWidth) {
		this.useableWidth = useableWidth;
	}

	/**
	 * Initializes this component with the specified template.
	 */
	void setTemplate2(JRObjectTemplate template) {
		// Must run before prepareRecord, since initialize reads all its properties from
		// crossTabTemplate; X and Y come from the template's unit numbers.
		super.setTemplate(template);
		crossTabTemplate = (JetRptCTCrossTab) template;
		setX(((JetUnitNumber) template.getProperty("X")).getUnit());
		setY(((JetUnitNumber) template.getProperty("Y")).getUnit());
	}

	/**
	 * Returns true only when initialize succeeds outside logic mode and the built layout no longer
	 * needs new space; the size is then set from the first block. In logic mode it returns false
	 * without building.
	 */
	boolean prepareRecord(JRecord cache) throws UserException {
		boolean flag = false;
		// The record must be set before initialize, because registerLabelValue and the
		// SuppressAggreate checks read from it.
		record = cache;
		crosstabData.setRecord(cache);

		if (initialize() && !logicMode) {
			try {
				int[] size = buildBlocks();
				// layoutRows clears needNewSpace when the rows fit, so false here means the
				// crosstab still does not fit the usable height.
				if (!needNewSpace) {
					setWidth(size[0]);
					setHeight(size[1]);
					return true;
				}
				return false;
			} catch (UserException ex) {
				// On failure every reference is dropped, so this object cannot be laid out again
				// before a new setContext and setTemplate2.
				release();
				if (JRLog.isError(2))
					JRLog.error(2, ex);
				throw ex;
			}
		}

		return flag;
	}

	/**
	 * Initialize crosstab data
	 * 
	 * @return Successful flag
	 */
	private boolean initialize() {
		// prepare the runtime formula
		formulaQueue = engine.getCtFormulaQueue(crossTabTemplate);
		// Formulas executed later read through dataAdapter, so it must point at crosstabData
		// before any header or body cell is built.
		dataAdapter.setCrosstabData(crosstabData);

		// prepare parameters from the communicator
		nlsBundle = engine.communicator.getNlsBundle();
		// The resolution drives alignToGrid, so it must be read before any width or height is
		// computed below.
		resolution = engine.communicator.getResolution();
		highPrecision = engine.communicator.isHighPrecision();

		// prepare crosstab properties
		rowTotalOnTop = ((JetBoolean) crossTabTemplate
				.getPropertyByName("RowTotalOnTop")).get();
		columnTotalOnLeft = ((JetBoolean) crossTabTemplate
				.getPropertyByName("ColumnTotalOnLeft")).get();
		repeatRowHeader = ((JetBoolean) crossTabTemplate
				.getPropertyByName("RepeatRowHeader")).get();
		avoidOrphanHeader = ((JetBoolean) crossTabTemplate
				.getPropertyByName("AvoidOrphanHeader")).get();
		hasBorder = ((JetBoolean) crossTabTemplate
				.getPropertyByName("Hasborder")).get();
		hasBorder = true;// Always render the border color
		suppressColumnHeader = ((JetBoolean) crossTabTemplate
				.getPropertyByName("SuppressColumnHeader")).get();
		suppressRowHeader = ((JetBoolean) crossTabTemplate
				.getPropertyByName("SuppressRowHeader")).get();

		// Set the line color
		if (!((JetBoolean) crossTabTemplate
				.getPropertyByName("EnableAlternativeLineColor") == null ? false
				: ((JetBoolean) crossTabTemplate
						.getPropertyByName("EnableAlternativeLineColor")).get())) {
			// A missing or false EnableAlternativeLineColor turns alternating colors off.
			alternateDirection = 0;
		} else {
			int direction = ((JetNumber) crossTabTemplate
					.getPropertyByName("AlternativeLineColorDirection")).get();

			// Direction 0 alternates rows (internal value 2) and 1 alternates columns (internal
			// value 1); any other value turns it off.
			if (direction == 0) {
				alternateDirection = 2;
			} else if (direction == 1) {
				alternateDirection = 1;
			} else {
				alternateDirection = 0;
			}

			// Each entry gives one color: "n" in any case is no fill; a string longer than 9
			// characters maps characters 1 to 8 to a color, and when longer than 10 the rest from
			// index 9 is a percentage of transparency, so a suffix of 25 gives 0.25. Other entries
			// also add null. A non-numeric suffix throws NumberFormatException out of initialize.
			Vector vector = ((JetVector) crossTabTemplate
					.getPropertyByName("AlternativeLineColorPatternList")).get();
			int length = vector.size();
			for (int i = 0; i < length; i++) {
				String s = (String) vector.get(i);
				Color c = null;
				if (s.equalsIgnoreCase("n")) {
					c = null;
				} else if (s.length() > 9) {
					c = MiscTools.mapStringToColor(s.substring(1, 9));
					// get alpha value
					if (s.length() > 10) {
						c = transparent(c, new Float(s.substring(9)) / 100.0F);
					}
				}

				// The vector is created on the first entry, so it stays null for an empty list and
				// buildBody applies no colors.
				if (alternateColors == null) {
					alternateColors = new Vector<>();
					alternateColors.add(c);
				} else
					alternateColors.add(c);
			}
		}

		// A fresh cache per initialize, so form indexes are looked up again for each record.
		formIndexes = new Hashtable<>();

		// prepare multi-format
		tableStyle = crossTabTemplate.isTableStyle.get();
		repeatAgg = crossTabTemplate.repeatAgg.get();
		outSideAggTitle = crossTabTemplate.isOutSideAggTitle.get();

		xHeaderCells = crossTab.getxHdr();
		yHeaderCells = crossTab.getyHdr();
		bodyGroups = crossTab.getBody();
		aggSpecValues = crossTab.getAggSpecFldValue();

		int columns = crossTabDef.getColDefs().length;
		int rows = crossTabDef.getRowDefs().length;

		// A depth of at least 1 keeps one header level even with no column or row groups; that
		// level then uses the text field of slot 1.
		colDepth = Math.max(columns, 1);
		rowDepth = Math.max(rows, 1);
		aggDefCount = crossTabDef.getAggDefs().length;
		colCount = bodyGroups.length;
		// Reads the first body column, so at least one body column must exist.
		rowCount = bodyGroups[0].length;

		// Repeated aggregates give each aggregate its own run of columns. With 12 columns and 3
		// aggregates, colsPerAgg and the first boundary are 4, repeatAggCount is 3 and aggDefCount
		// becomes 1, so every cell shows one aggregate.
		if (repeatAgg) {
			aggBoundary = colCount / aggDefCount;
			colsPerAgg = aggBoundary;
			repeatAggCount = aggDefCount;
			aggDefCount = 1;
		}

		rowLineHeights = new IntKeyHashtable();

		// lay out the aggregates in lines
		verticalLayout = crossTabTemplate.verticalLayout.get();
		int aggsPerLine = crossTabTemplate.boundaryValue.get();
		if (aggDefCount > 1) {
			// With no limit per line, vertical layout puts each aggregate on its own line and
			// horizontal layout puts all of them on one line.
			if (aggsPerLine <= 0) {
				if (verticalLayout) {
					aggLayout = new int[aggDefCount][1];
					for (int i = 0; i < aggDefCount; i++) {
						aggLayout[i][0] = i;
					}
				} else {
					aggLayout = new int[1][aggDefCount];
					for (int i = 0; i < aggDefCount; i++) {
						aggLayout[0][i] = i;
					}
				}
			} else {
				// With 5 aggregates and 2 per line: interval 1, groupNum 3, lineNum 2. Horizontal
				// layout gives lines [0,1], [2,3], [4]; vertical gives [0,2,4] and [1,3]. The
				// outer index is the stacked line, the inner one the position across the cell, and
				// the last array may be shorter.
				int interval = aggDefCount % aggsPerLine;
				int groupNum = interval == 0 ? aggDefCount / aggsPerLine
						: (aggDefCount - interval) / aggsPerLine + 1;
				int lineNum = aggDefCount <= aggsPerLine ? aggDefCount
						: aggsPerLine;
				if (verticalLayout) {
					aggLayout = new int[lineNum][];
					if (interval == 0) {
						for (int i = 0; i < lineNum; i++) {
							aggLayout[i] = new int[groupNum];
						}
					} else {
						for (int i = 0; i < interval; i++) {
							aggLayout[i] = new int[groupNum];
						}
						for (int i = interval; i < lineNum; i++) {
							aggLayout[i] = new int[groupNum - 1];
						}
					}
				} else {
					aggLayout = new int[groupNum][];
					if (interval == 0) {
						for (int i = 0; i < groupNum; i++) {
							aggLayout[i] = new int[lineNum];
						}
					} else {
						for (int i = 0; i < groupNum - 1; i++) {
							aggLayout[i] = new int[lineNum];
						}
						aggLayout[groupNum - 1] = new int[interval];
					}
				}

				for (int i = 0; i < aggLayout.length; i++) {
					for (int j = 0; j < aggLayout[i].length; j++) {
						if (verticalLayout)
							aggLayout[i][j] = j * lineNum + i;
						else
							aggLayout[i][j] = i * lineNum + j;
					}
				}
			}
		} else {
			// A single aggregate per cell; with repeated horizontal aggregates, the positions
			// where aggregate spans start in a block are collected here.
			if (repeatAgg && !verticalLayout)
				aggSpanPositions = new IntVector();

			aggLayout = new int[1][1];
		}

		xHeaderFields = new JetRptField[colDepth][2];
		yHeaderFields = new JetRptField[rowDepth][2];
		// Sized by the real column and row group counts plus one, so the total layer of each
		// direction has its own slot.
		aggFields = new JetRptCTAggField[columns + 1][rows + 1][aggDefCount];

		// Label depths follow the header the labels sit beside: row levels in vertical layout,
		// column levels otherwise, plus one for the deepest.
		int labelDepth = verticalLayout ? rowDepth + 1 : colDepth + 1;
		labelFields = new JetRptCTHdLabelField[labelDepth][aggDefCount];

		colTitleFields = new JetRptCTHdDBTitleField[colDepth];
		rowTitleFields = new JetRptCTHdDBTitleField[rowDepth];

		// Cells
		Vector children = crossTabTemplate.getChildren();
		labelValues = new Hashtable<>();

		// Label and title fields are text fields too, as registerLabelValue takes them, so they
		// are tested before JetRptCTHdTextField and never land in the header text slots. Each
		// text-like field gets its value registered for createTextField.
		for (int i = 0; i < children.size(); i++) {
			Object obj = children.elementAt(i);
			if (obj instanceof JetRptCTHdDBField) {
				JetRptCTHdDBField ctField = (JetRptCTHdDBField) obj;
				if (ctField.isXheader.get()) {
					xHeaderFields[ctField.depth.get()][0] = ctField;
				} else {
					yHeaderFields[ctField.depth.get()][0] = ctField;
				}
			} else if (obj instanceof JetRptCTHdLabelField) {
				JetRptCTHdLabelField ctLabelField = (JetRptCTHdLabelField) obj;
				hasLabels = true;
				if (repeatAgg) {
					repeatLabelFields.add(ctLabelField);
				} else {
					labelFields[ctLabelField.depth.get()][ctLabelField.index
							.get()] = ctLabelField;
				}
				registerLabelValue(ctLabelField);
			} else if (obj instanceof JetRptCTHdDBTitleField) {
				JetRptCTHdDBTitleField ctTitleField = (JetRptCTHdDBTitleField) obj;
				boolean isXHeader = ctTitleField.isXheader.get();
				int depth = ctTitleField.depth.get();

				if (isXHeader) {
					hasColTitle = true;
					colTitleFields[depth] = ctTitleField;
				} else {
					hasRowTitle = true;
					rowTitleFields[depth] = ctTitleField;
				}
				registerLabelValue(ctTitleField);
			} else if (obj instanceof JetRptCTHdTextField) {
				JetRptCTHdTextField ctHdTextField = (JetRptCTHdTextField) obj;
				if (ctHdTextField.isXheader.get()) {
					xHeaderFields[ctHdTextField.depth.get()][1] = ctHdTextField;
				} else {
					yHeaderFields[ctHdTextField.depth.get()][1] = ctHdTextField;
				}
				registerLabelValue(ctHdTextField);
			} else if (obj instanceof JetRptCTAggField) {
				JetRptCTAggField ctAggField = (JetRptCTAggField) obj;
				if (!repeatAgg) {
					aggFields[ctAggField.xdepth.get()][ctAggField.ydepth.get()][ctAggField.index
							.get()] = ctAggField;
				} else {
					repeatAggFields.add(ctAggField);
				}
			}
		}
		// Places aggregate 0 and its labels in slot 0 and advances aggIndex to 1, so aggIndex
		// counts aggregates already applied.
		if (repeatAgg) {
			applyAggValues(0);
			applyLabelFields(0);
			aggIndex++;
		}

		// set other parameters
		blockGap = crossTabTemplate.bGap.getUnit();
		xGap = crossTabTemplate.hGap.getUnit();
		yGap = crossTabTemplate.vGap.getUnit();
		// The gaps are aligned before doubling so the paddings stay on the grid; at resolution 96
		// a gap of 50 becomes 60 and the padding 120.
		xGap = alignToGrid(xGap, resolution);
		yGap = alignToGrid(yGap, resolution);
		xPadding = xGap * 2;
		yPadding = yGap * 2;

		// handle width of row header
		yHeaderWidth = 0;
		// Vertical layout keeps one extra slot for the label column.
		yHeaderWidths = new int[verticalLayout ? rowDepth + 1 : rowDepth];

		for (int i = 0; i < rowDepth; i++) {
			JetRptField rptField;
			// With no row groups, level 0 shows the total text field.
			if (i == 0 && rows == 0) {
				rptField = yHeaderFields[i][1];
			} else {
				rptField = yHeaderFields[i][0];
			}

			int fieldHGap = RunTimeTools.getFieldHGap(rptField);
			int width = rptField.width.getUnit() + xPadding;
			// With AutoFit, the level width becomes the widest measured text of its cells,
			// replacing the template width; a level with no cells ends at 0.
			if (((JetBoolean) rptField.getPropertyByName("AutoFit"))
					.booleanValue()) {
				int max = 0;
				int len = yHeaderCells[i].length;
				for (int j = 0; j < len; j++) {
					DbValue value = null;
					if (yHeaderCells[i][j] != null) {
						if (yHeaderCells[i][j].getType()) {
							value = (DbValue) yHeaderCells[i][j].getValue();
						}
						String str = formatValue(rptField, value);

						int length = RunTimeTools.autoFitWidth(
								RunTimeTools.getFont(rptField), str,
								useableWidth, width, fieldHGap, highPrecision);
						if (length > max) {
							max = length;
						}
					}
				}
				yHeaderWidths[i] = max;
			} else {
				yHeaderWidths[i] = width;
			}

			yHeaderWidth += yHeaderWidths[i];
		}

		// For each aggregate position of the first line, the label of the shallowest depth that
		// has one gives its width; the sum plus padding is the label column width.
		int labelWidth = 0;
		if (verticalLayout && hasLabels) {
			for (int j = 0; j < aggLayout[0].length; j++) {
				for (int k = 0; k < labelDepth; k++) {
					JetRptField rptField = labelFields[k][aggLayout[0][j]];
					if (rptField != null) {
						labelWidth += rptField.width.getUnit();
						break;
					}
				}
			}
			yHeaderWidths[rowDepth] = labelWidth + xPadding;
			yHeaderWidth += yHeaderWidths[rowDepth];
		}

		// Initialize the x header heights
		xHeaderHeights = new int[verticalLayout ? colDepth : colDepth + 1];
		for (int i = 0; i < colDepth; i++) {
			JetRptField rptField;
			if (i == 0 && columns == 0) {
				rptField = xHeaderFields[i][1];
			} else {
				rptField = xHeaderFields[i][0];
			}
			xHeaderHeights[i] = alignToGrid(rptField.height.getUnit()
					+ yPadding, resolution);
		}

		// height of the aggregate labels below the x header
		int labelHeight = 0;
		if (!verticalLayout && hasLabels) {
			// Repeated aggregates show one label at a time, so the label row is as high as the
			// tallest label.
			if (repeatAgg) {
				int size = repeatLabelFields.size();
				for (int i = 0; i < size; i++) {
					int height = ((JetRptField) repeatLabelFields.get(i)).height
							.getUnit();
					if (labelHeight < height)
						labelHeight = height;
				}
			} else {
				// Otherwise each line adds the height of its first aggregate's label, preferring
				// the deepest depth and falling back to shallower ones.
				for (int i = 0; i < aggLayout.length; i++) {
					JetRptField rptField = labelFields[labelFields.length - 1][aggLayout[i][0]];
					if (rptField == null) {
						for (int j = 0; j < labelFields.length - 1; j++) {
							rptField = labelFields[j][aggLayout[i][0]];
							if (rptField != null)
								break;
						}
					}
					labelHeight += rptField.height.getUnit();
				}
			}
			xHeaderHeights[colDepth] = labelHeight + yPadding;
		}

		// create the grid
		aggRowHeights = new int[rowCount][aggLayout.length];

		for (int i = 0; i < rowCount; i++) {
			for (int j = 0; j < aggLayout.length; j++) {
				// Template height of every line in every row, aligned to the grid, used when a
				// line ends with no measured height.
				aggRowHeights[i][j] = alignToGrid(getAggHeight(i, j), resolution);
			}
		}

		// Walks the column nodes, which in repeated mode applies later aggregates as it passes
		// their boundaries.
		aggColWidths = computeAggWidths(columnTotalOnLeft);
		colWidths = new int[aggColWidths.length];

		// Restores aggregate 0 in slot 0 after computeAggWidths, so the body starts with the first
		// aggregate again.
		if (repeatAgg && !verticalLayout) {
			applyAggValues(0);
			applyLabelFields(0);
		}

		// A column is its aggregate widths plus xPadding; widths 600 and 900 with padding 120 give
		// 1620.
		for (int i = 0; i < aggColWidths.length; i++) {
			for (int j = 0; j < aggColWidths[i].length; j++) {
				colWidths[i] += aggColWidths[i][j];
			}
			colWidths[i] += xPadding;
		}

		// calculate "AutoFit" x header
		for (int i = colDepth - 1; i >= 0; i--) {
			JetRptField rptField;
			if (i == 0 && columns == 0) {
				rptField = xHeaderFields[i][1];
			} else {
				rptField = xHeaderFields[i][0];
			}

			if (((JetBoolean) rptField.getPropertyByName("AutoFit"))
					.booleanValue()) {
				// Reallocated per AutoFit level, so only the last level's extra widths remain.
				autoFitExtra = new int[colCount];
				int fieldHGap = RunTimeTools.getFieldHGap(rptField);
				int len = xHeaderCells[i].length;
				for (int j = 0; j < len; j++) {
					CTHdrCell hdrCell = xHeaderCells[i][j];
					DbValue value = null;
					if (hdrCell != null) {
						// A cell on an upper level also covers the following columns whose cell at
						// this level is null, so their widths are added to the space it has.
						int width = colWidths[j];
						if (i != colDepth - 1) {
							for (int k = j + 1; k < len && xHeaderCells[i][k] == null; k++) {
								width += colWidths[k];
							}
						}

						String str;
						// Total cells carry no value; formatValue returns the Text of the text
						// field, or the width check is skipped with an empty string when that
						// field has no AutoFit.
						if (!xHeaderCells[i][j].getType()) {
							if (((JetBoolean) xHeaderFields[i][1]
									.getPropertyByName("AutoFit")).booleanValue()) {
								str = formatValue(xHeaderFields[i][1], value);
							} else {
								str = "";
							}
						} else {
							str = formatValue(rptField,
									(DbValue) xHeaderCells[i][j].getValue());
						}

						int length = RunTimeTools.autoFitWidth(
								RunTimeTools.getFont(rptField), str,
								useableWidth - yHeaderWidth, width,
								fieldHGap + xPadding, highPrecision);
						// Leaf cells set the column to the needed width; upper cells add the extra
						// to the first spanned column. Width 1200 needing 1500 adds 300, and
						// aggColWidths[j][0] grows by the same 300 so the body cells stay aligned.
						if (length > width) {
							autoFitExtra[j] = Math.max(autoFitExtra[j], length - width);
							int before = colWidths[j];
							if (i == colDepth - 1) {
								colWidths[j] = length;
							} else {
								colWidths[j] += autoFitExtra[j];
							}
							aggColWidths[j][0] += colWidths[j] - before;
						}
					}
				}
			}
		}

		if (alternateDirection != 0)
			alternateStarts = new IntVector();
		colVisible = new boolean[colCount];
		colAlternate = new boolean[colCount];

		// Counts consecutive non-total header cells; a run start is recorded at the deepest level
		// when the count is 0, so each run after a total begins a new alternation.
		int count = 0;
		// set the checked boolean array for each table body column
		for (int j = 0; j < colCount; j++) {
			colVisible[j] = true;
			colAlternate[j] = false;

			for (int level = 0; level < colDepth; level++) {
				CTHdrCell hdrCell = xHeaderCells[level][j];
				// A cell of string type marks a total column; its text field at the node's layer
				// holds the SuppressAggreate setting.
				if (hdrCell != null && !hdrCell.getType()) { // this is a string cell
					JetRptCTHdTextField hdrField = (JetRptCTHdTextField) xHeaderFields[hdrCell
							.getNode().getLayer()][1];
					boolean suppressed;
					try {
						// A runtime-bound setting is read from the record column named by the
						// bound value in upper case and parsed with Boolean.parseBoolean, so only
						// "true" in any case hides the column; other failures leave it visible,
						// and interruption is rethrown.
						Propertiable property = hdrField.getPropertyByName("SuppressAggreate");
						if (!property.isSetRuntimeChgBy()) {
							suppressed = ((JetBoolean) property).get();
						} else {
							suppressed = Boolean.parseBoolean(record.getCell(
									property.getRuntimeChangeBy().toString()
											.toUpperCase()).toString());
						}
					} catch (JRInterruptedException e) {
						if (JRLog.isError(2))
							JRLog.error(2, "get JRInterruptedException ", e);
						throw e;
					} catch (Exception ex) {
						suppressed = false;
						if (JRLog.isTrace(3))
							JRLog.trace(3, "JDSCrossTab get col [" + j
									+ "] total suppressAggreate error");
					}

					colVisible[j] = !suppressed;
					// move the header cells of a suppressed total column
					if (!colVisible[j] && columnTotalOnLeft) {
						xHeaderCells[level][j] = null;
						for (int mm = 0; mm < level; mm++) {
							xHeaderCells[mm][j + 1] = xHeaderCells[mm][j];
							xHeaderCells[mm][j] = null;
						}
					}
					colAlternate[j] = false;
					count = 0;
				} else if (hdrCell != null) {
					// Only non-total columns alternate, and a total resets the run count.
					if (alternateDirection == 1) {
						colAlternate[j] = true;
						if (level == colDepth - 1 && count == 0)
							alternateStarts.addElement(j);
					}
					count++;
				}
			}
		}

		// set the checked boolean array for each table body row
		rowVisible = new boolean[rowCount];
		rowAlternate = new boolean[rowCount];

		int rowCounter = 0;
		for (int j = 0; j < rowCount; j++) {
			rowVisible[j] = true;
			rowAlternate[j] = false;

			for (int level = 0; level < rowDepth; level++) {
				CTHdrCell hdrCell = yHeaderCells[level][j];

				// Same rule as for columns: a string cell marks a total row whose SuppressAggreate
				// setting decides its visibility.
				if (hdrCell != null && !hdrCell.getType()) { // this is a string cell
					JetRptCTHdTextField hdrField = (JetRptCTHdTextField) yHeaderFields[hdrCell
							.getNode().getLayer()][1];
					boolean suppressed;
					try {
						Propertiable property = hdrField
								.getPropertyByName("SuppressAggreate");
						if (!property.isSetRuntimeChgBy()) {
							suppressed = ((JetBoolean) property).get();
						} else {
							suppressed = Boolean.parseBoolean(record.getCell(
									property.getRuntimeChangeBy().toString()
											.toUpperCase()).toString());
						}
					} catch (JRInterruptedException e) {
						if (JRLog.isError(2))
							JRLog.error(2, "get JRInterruptedException ", e);
						throw e;
					} catch (Exception ex) {
						suppressed = false;
						if (JRLog.isTrace(3))
							JRLog.trace(3, "JDSCrossTab get row total [" + j
									+ "] suppressAggreate error");
					}

					rowVisible[j] = !suppressed;
					// move the header cells of a suppressed total row
					if (!rowVisible[j] && rowTotalOnTop) {
						yHeaderCells[level][j] = null;
						for (int mm = 0; mm < level; mm++) {
							yHeaderCells[mm][j + 1] = yHeaderCells[mm][j];
							yHeaderCells[mm][j] = null;
						}
					}
					rowAlternate[j] = false;
					rowCounter = 0;
				} else if (hdrCell != null) {
					if (alternateDirection == 2) {
						rowAlternate[j] = true;
						if (level == rowDepth - 1 && rowCounter == 0)
							alternateStarts.addElement(j);
					}
					rowCounter++;
				}
			}
		}

		// Without avoidOrphanHeader, firstVisibleRow stays 0.
		if (avoidOrphanHeader) {
			for (int j = 0; j < rowCount; j++) {
				if (rowVisible[j]) {
					firstVisibleRow = j;
					break;
				}
			}
		}
		lastXHeaderFields = new DSCTField[colDepth];
		lastXHeaderInfos = new CTGridInfo[colDepth];
		// Sized for every column, since a header cell cut at a page bottom may be pending in any
		// column.
		pendingFields = new DSCTField[colCount];
		pendingInfos = new CTGridInfo[colCount];

		// Always true once reached; failures surface as exceptions.
		return true;
	}

	/**
	 * Computes the width of each aggregate of each body column.
	 */
	int[][] computeAggWidths(boolean excludeTotal) {
		// Each node's first bind value holds its bound aggregate widths, and the first node gives
		// their count.
		Vector nodes = crossTab.getxRoot().getNodeList(excludeTotal);
		int[] width = (int[]) ((CTNode) nodes.elementAt(0)).getColBindValues()[0];
		int[][] aggWidth = new int[nodes.size()][aggLayout[0].length];
		int length = nodes.size();
		int u = width.length;

		// Repeated aggregates show one aggregate per cell, so only one width per column is
		// computed.
		if (repeatAgg)
			u = 1;
		int index = 0;
		for (int h = 0; h < length; h++) {
			// With colsPerAgg 4 and aggIndex 1, column 4 applies aggregate 1 and column 8
			// aggregate 2, so getAggWidth reads the field of the aggregate shown in that column.
			if (repeatAgg && !verticalLayout && h == aggBoundary * (index + 1)) {
				applyAggValues(aggIndex + index);
				index++;
			}
			int[] tmp = (int[]) ((CTNode) nodes.elementAt(h)).getColBindValues()[0];

			for (int i = 0; i < u; i++) {
				int widthValue = getAggWidth(h, i);
				// getAggWidth returns -1 when the bound width is to be used.
				aggWidth[h][i] = (widthValue == -1) ? tmp[i] : widthValue;
				aggWidth[h][i] = alignToGrid(aggWidth[h][i], resolution);
			}
		}
		return aggWidth;
	}

	/**
	 * Width of an aggregate cell of a body column, or -1 when the bound width
	 * is to be used.
	 */
	int getAggWidth(int col, int aggColumn) {
		// The deepest header cell of the column gives the column layer used to index aggFields.
		CTHdrCell cell = null;
		int width = 0;
		for (int l = colDepth - 1; l >= 0; l--) {
			if (xHeaderCells[l][col] != null) {
				cell = xHeaderCells[l][col];
				break;
			}
		}
		int layer = cell.getNode().getLayer();
		JetRptCTAggField aggField;
		// Repeated horizontal aggregates keep the current field in slot 0.
		if (repeatAgg && !verticalLayout)
			aggField = aggFields[layer][rowDepth - 1][0];
		else
			aggField = aggFields[layer][rowDepth - 1][aggLayout[0][aggColumn]];
		// Missing means no field at the deepest row layer; the fallback width below is then always
		// the template width.
		boolean missing = aggField == null;
		// Searches the other row layers and the other layout lines for a field in the same
		// position; lines can be shorter than the first, so an out-of-range position is logged and
		// skipped.
		if (aggField == null) {
			for (int i = 0; i < rowDepth; i++) {
				aggField = aggFields[layer][i][aggLayout[0][aggColumn]];
				if (aggField != null) {
					break;
				}
				for (int j = 0; j < aggLayout.length; j++) {
					try {
						aggField = aggFields[layer][i][aggLayout[j][aggColumn]];
						if (aggField != null) {
							break;
						}
					} catch (ArrayIndexOutOfBoundsException ex) {
						if (JRLog.isError(2))
							JRLog.error(2, ex);
					}
				}
			}
		}
		if (aggField != null) {
			width = aggField.width.getUnit();
			boolean autoFit = false;

			int levels = aggFields[layer].length;
			// AutoFit applies when any field of this column layer has it.
			search: for (int h = 0; h < levels; h++) {
				for (JetRptCTAggField ctField : aggFields[layer][h]) {
					autoFit = false;
					if (ctField != null) {
						autoFit = ((JetBoolean) ctField
								.getPropertyByName("AutoFit")).booleanValue();
						if (autoFit) {
							break search;
						}
					}
				}
			}
			if (autoFit) {
				// Measures every aggregate value of every group in the column with the field of
				// its position and returns the largest, which replaces the template width; a
				// column with no groups gives 0.
				int maxLength = 0;
				for (int g = 0; g < rowCount; g++) {
					CTGroup group = bodyGroups[col][g];
					if (group != null) {
						int levelCount = aggFields[layer].length;
						for (int k = 0; k < levelCount; k++) {
							JetRptCTAggField[] levelFields = aggFields[layer][k];
							int fieldCount = levelFields.length;
							for (int h = 0; h < fieldCount; h++) {
								JetRptCTAggField field = levelFields[h];
								DbValue value = (DbValue) group.valAt(h);
								int fieldHGap = RunTimeTools.getFieldHGap(field);
								int length = RunTimeTools.autoFitWidth(
										RunTimeTools.getFont(field),
										formatValue(field, value),
										useableWidth - yHeaderWidth, width,
										fieldHGap + xPadding, highPrecision);

								if (length > maxLength) {
									maxLength = length;
								}
							}
						}
					}
				}
				return maxLength;
			}
		}
		if (repeatAgg && !verticalLayout)
			return width;

		// A regular field found at the deepest row layer defers to the bound width; special fields
		// and fallback fields use the template width.
		if (!(aggField instanceof JetRptCTAggSpecialField) && !missing) {
			return -1;
		}

		return width;
	}

	/**
	 * Height of the aggregate line of a body row.
	 */
	private int getAggHeight(int row, int aggLine) {
		// The deepest header cell of the row gives its layer; the first column layer with a field
		// for the line's first aggregate supplies the height, or 0 when none has one.
		CTHdrCell cell = null;
		for (int l = rowDepth - 1; l >= 0; l--) {
			cell = yHeaderCells[l][row];
			if (cell != null)
				break;
		}
		int layer = cell.getNode().getLayer();
		JetRptCTAggField aggField = null;
		for (int i = 0; i < colDepth; i++) {
			aggField = aggFields[i][layer][aggLayout[aggLine][0]];
			if (aggField != null)
				break;
		}
		int height = 0;
		if (aggField != null) {
			height = aggField.height.getUnit();
		}
		return height;
	}

	/**
	 * Pre-build the output blocks.
	 * 
	 * @return the width and the height
	 */
	public int[] buildBlocks() throws UserException {
		// Builds at most one block per call, starting at colPositionOfBlock; the caller moves to
		// the next block through that position.
		int[] size = new int[2];
		size[1] = 0;

		// Vertical repeated labels start again from aggregate 0 for each block.
		if (verticalLayout && repeatAgg && hasLabels) {
			applyLabelFields(0);
		}

		blocks.clear();
		// Parts of a previous call are dropped, since blockSplit creates them again from the new
		// block.
		splittedParts.clear();

		// Once every column is placed no block is added, and the computed height comes out as
		// -blockGap.
		if (nextCol < colCount) {
			nextCol = colPositionOfBlock;
			computeColumnRange();
			colPositionOfBlock = nextCol;

			// A block always spans all rows; only the column range varies.
			CTBlock block = new CTBlock(colDepth, rowDepth, colCount,
					rowCount, aggDefCount, blockStartCol, nextCol, 0,
					rowCount, hasBorder);
			blocks.addElement(block);

			// The header runs first because it sets xHeaderHeight, which layoutRows reads to
			// detect overflow.
			buildXHeader(block);
			buildBody(block);

			// A block that reached an aggregate boundary moves the cursor and the next boundary on
			// by one aggregate, or by one per extra span position it held.
			if (repeatAgg && aggSpanStart != 0) {
				applyAggValues(aggIndex);
				aggBoundary += colsPerAgg;
				aggIndex++;
				aggSpanStart = 0;

				if (!verticalLayout) {
					int spanSize = aggSpanPositions.size();
					if (spanSize > 1) {
						aggBoundary += colsPerAgg * (spanSize - 1);
						aggIndex += spanSize - 1;
						aggSpanPositions.removeAllElements();
					}
				}
			}
		}

		// Row heights are set after all cells are wrapped, so rows take the tallest wrapped cell.
		layoutRows();

		for (int i = 0; i < blocks.size(); i++) {
			CTBlock block = (CTBlock) blocks.elementAt(i);
			block.computeSize();
			size[0] = Math.max(size[0], block.width);
			size[1] = size[1] + block.height + blockGap;
		}
		size[1] -= blockGap;

		return size;
	}

	/**
	 * Sets the heights and vertical positions of the body rows.
	 */
	private void layoutRows() {
		// Kept across rows so table style can copy the last header cell of each level into later
		// rows that have none.
		DSCTField[] savedFields = new DSCTField[rowDepth];
		int totalHeight = 0;
		boolean overflow = false;

		for (int b = 0; b < blocks.size(); b++) {
			CTBlock block = (CTBlock) blocks.elementAt(b);
			DSCTField[] columns = new DSCTField[rowDepth];
			DSCTField[][] headerFields = block.yHdrFields;
			CTGridInfo[][] headerInfos = block.yHdrInfos;
			CTGridInfo[] savedInfos = new CTGridInfo[rowDepth];
			int y = this.yGap;
			int startRow = block.startRow;
			int endRow = block.endRow;

			for (int f = startRow; f < endRow; f++) {
				if (rowVisible[f]) {
					int height = 0;
					for (int m = 0; m < aggLayout.length; m++) {
						// buildBody stores an entry for every visible row and line, so the lookup
						// finds one for each row reached here.
						int lineHeight = (Integer) ((IntKeyHashtable) rowLineHeights
								.get(f)).get(m);
						for (int j = block.startCol; j < block.endCol; j++) {
							if (colVisible[j]) {
								for (int k = 0; k < aggLayout[m].length; k++) {
									DSCTField field = block.bodyFields[f][j][aggLayout[m][k]];
									// All cells of a line get the line height, so a line lines up
									// across columns.
									if (field != null) {
										field.setHeight(lineHeight);
									}
								}
							}
						}
						if (lineHeight == 0) {
							lineHeight = aggRowHeights[f][m];
						}
						height += lineHeight;
					}
					// The row height is the sum of its lines plus yPadding, aligned to the grid.
					block.rowHeights[f] = alignToGrid(height + yPadding, resolution);
					totalHeight += block.rowHeights[f];
					// Overflow is noted when new space is needed and header plus body exceed the
					// usable height; it keeps needNewSpace set.
					if (needNewSpace && totalHeight + xHeaderHeight > useableHeight) {
						overflow = true;
					}
					if (!suppressRowHeader) {
						// set the vertical position of each row header cell
						for (int k = 0; k < rowDepth; k++) {
							if (headerFields[f][k] != null) {
								headerFields[f][k].setY(y);
								columns[k] = headerFields[f][k];
								if (tableStyle) {
									savedFields[k] = headerFields[f][k].duplicate();
									savedInfos[k] = headerInfos[f][k].duplicate();
								}
							}
						}

						// get the first header level that starts on the next visible row
						int end = -1;
						// end is the first header level with a cell on the next visible row;
						// levels from end down close at this row. The last row closes all levels,
						// and table style always closes all.
						int next;
						for (next = f + 1; next < endRow; next++) {
							if (rowVisible[next]) {
								for (int k = 0; k < rowDepth; k++) {
									if (headerFields[next][k] != null) {
										end = k;
										break;
									}
								}
								break;
							}
						}
						if (next == endRow) {
							end = 0;
						}
						if (tableStyle) {
							end = 0;
						}

						// adjust row height
						for (int k = end; k < rowDepth; k++) {
							// The row grows to cover the bottom of any header cell that closes
							// here.
							if (columns[k] != null) {
								height = alignToGrid(Math.max(height, columns[k].getY()
										+ columns[k].getHeight() - y), resolution);
							}
						}
						for (int k = end; k < rowDepth; k++) {
							if (columns[k] != null) {
								if (tableStyle) {
									columns[k].setHeight(height);
									columns[k].setY(y);
								} else {
									// Outside table style, a closing header cell stretches from
									// its own top to this row's bottom, so a cell opened rows
									// earlier covers all of them.
									columns[k].setHeight(y + height - columns[k].getY());
								}
								columns[k] = null;
							} else if (tableStyle
									&& !(savedFields[k].getTemplate() instanceof JetRptCTHdTextField)) {
								// Table style repeats the last header cell of the level in each
								// row that has none, except total text cells.
								headerFields[f][k] = savedFields[k].duplicate();
								headerFields[f][k].setY(y);
								headerFields[f][k].setHeight(height);
								headerInfos[f][k] = savedInfos[k].duplicate();
								headerInfos[f][k].resetChild(headerFields[f][k]);
							}
						}
					}
					y += height + yPadding;
				}
			}
			// needNewSpace is cleared only when nothing overflowed and the header itself fit.
			if (!overflow && !keepNewSpace) {
				needNewSpace = false;
			}
		}
	}

	/**
	 * Finds the columns that fit into the useable width.
	 */
	private void computeColumnRange() throws UserException {
		int lastCol = 0;
		if (logicMode) {
			// In logic mode lastCol caps the block: with position 3, navigatorColNum 5 and 20
			// columns, lastCol is 7, so at most columns 3 to 7 are placed.
			if (colPositionOfBlock + navigatorColNum >= colCount - 1) {
				lastCol = colCount - 1;
			} else {
				lastCol = colPositionOfBlock + navigatorColNum - 1;
			}
		}
		blockStartCol = nextCol;

		// The row header width is counted even when it is suppressed.
		int width = yHeaderWidth;
		for (int col = blockStartCol; col < colCount; col++) {
			if (colVisible[col]) {
				if (width + colWidths[col] <= useableWidth
						&& (!logicMode || col != lastCol + 1)) {
					width += colWidths[col];
					// Counts placed columns for repeated horizontal aggregates; reaching the
					// boundary marks where the next aggregate begins.
					if (repeatAgg && !verticalLayout) {
						placedColCount++;
						if (placedColCount == aggBoundary) {
							aggSpanStart = placedColCount;
						}
						// When the block holds more than one aggregate run, each multiple of
						// colsPerAgg is recorded as a span position.
						if ((col + 1 - blockStartCol) / colsPerAgg > 1) {
							if (aggSpanPositions.size() == 0) {
								aggSpanPositions.addElement(aggSpanStart);
							}
							if (placedColCount % colsPerAgg == 0) {
								aggSpanPositions.addElement(placedColCount);
							}
						}
					}
				} else {
					// The first column that does not fit ends the block unless it is the block's
					// first column.
					nextCol = col;
					if (nextCol != blockStartCol) {
						return;
					}
					// not even one column fits: take it with an unlimited width
					forcedWidth = useableWidth;
					useableWidth = Integer.MAX_VALUE;
					// Retries the same column, which now always fits; the old width is kept in
					// forcedWidth for createPart, and useableWidth stays unlimited until set
					// again.
					col--;
					if (!forceBuild) {
						forceBuild = true;
					}
				}
			}
		}
		nextCol = colCount;
	}

	/**
	 * Builds the x header cells, the aggregate labels and the title cells of a
	 * block.
	 */
	private void buildXHeader(CTBlock block) {
		// Fills the block's column header arrays; nothing is built when the column header is
		// suppressed.
		if (!suppressColumnHeader) {
			int startCol = block.startCol;
			int endCol = block.endCol;
			int[] heights = block.xHdrHeights;
			DSCTField[][] items = block.xHdrFields;
			CTGridInfo[][] itemInfos = block.xHdrInfos;
			DSCTField[][] cornerItems = block.cornerFields;
			CTGridInfo[] cornerInfos = block.cornerInfos;
			DSCTField columns = null;
			CTGridInfo ii = null;
			int span = 1;
			CTGridInfo spanInfo = null;

			int start = 0;
			// With both title kinds present, header cells start further right in grid coordinates
			// to leave room for the title column.
			if (!suppressColumnHeader && hasColTitle && hasRowTitle) {
				if (verticalLayout) {
					start = rowDepth + 1;
				} else {
					start = 1;
				}
			}

			DSCTField[] columnField = block.colTitleCells;
			CTGridInfo[] giArray = block.colTitleInfos;
			DSCTField[] rowField = block.rowTitleCells;
			CTGridInfo[] rowInfo = block.rowTitleInfos;

			// Maps a column holding a total cell to that cell's level, so labels under totals use
			// the label fields of that level.
			Hashtable ycolumns = new Hashtable<>();

			for (int i = 0; i < colDepth; i++) {
				int x = suppressRowHeader ? xGap : yHeaderWidth;

				for (int j = startCol; j < endCol; j++) {
					if (colVisible[j]) {
						CTHdrCell iCell = xHeaderCells[i][j];

						// the header cell starts in a previous block
						if (iCell == null && lastXHeaderFields[i] == null) {
							// The block's first column may fall inside a header cell that began in
							// an earlier block; the owning cell is found by scanning left so it is
							// created again here.
							for (int k = startCol - 1; k >= 0; k--) {
								if (xHeaderCells[i][k] != null) {
									iCell = xHeaderCells[i][k];
									break;
								}
							}
						}

						if (iCell != null) {
							span = 1;
							boolean isText = !iCell.getType();
							// Indexes xHeaderFields: text cells use their node layer as is, db
							// cells their layer minus one.
							int layer = iCell.getNode().getLayer() - (isText ? 0 : 1);
							if (isText) {
								items[i][j] = createTextField(engine,
										(JetRptCTHdTextField) xHeaderFields[layer][isText ? 1 : 0],
										j, i);
								if (hasBorder) {
									// A total cell spans the remaining levels below it unless
									// table style is on.
									itemInfos[i][j] = createGridInfo(layer - 1, -1, j + start, i, 1);
									itemInfos[i][j].add(items[i][j]);
									if (!tableStyle) {
										itemInfos[i][j].setRowSpan(colDepth - i);
									}
									spanInfo = itemInfos[i][j];
								}
								ycolumns.put(new Integer(j), new Integer(i));
							} else {
								items[i][j] = createDbField(engine,
										(JetRptCTDBField) xHeaderFields[layer][isText ? 1 : 0],
										(DbValue) iCell.getValue(), j, i);
								applyHeaderFormulas(iCell, items[i][j],
										(JetRptCTDBField) xHeaderFields[layer][isText ? 1 : 0]);
								if (hasBorder) {
									itemInfos[i][j] = createGridInfo(layer, -1, j + start, i, 1);
									itemInfos[i][j].add(items[i][j]);
									spanInfo = itemInfos[i][j];
								}
							}
						} else if (i != colDepth - 1 && !tableStyle) {
							span++;
							if (spanInfo != null && spanInfo.isDbHeader()) {
								spanInfo.setColSpan(span);
							}
						}

						if (items[i][j] != null) {
							items[i][j].setX(x + xGap);
							items[i][j].setWidth(colWidths[j] - xPadding);
							if (tableStyle) {
								columns = items[i][j].duplicate();
								ii = itemInfos[i][j];
							}
							lastXHeaderFields[i] = items[i][j];
							if (hasBorder) {
								lastXHeaderInfos[i] = itemInfos[i][j];
							}
						} else if (findHeaderRow(i, j) == -1) {
							if (j == startCol) {
								if (lastXHeaderFields[i] == null) {
									lastXHeaderFields[i] = items[i][0];
								}
								items[i][j] = lastXHeaderFields[i].duplicate();
								int ss = suppressRowHeader ? xGap : yHeaderWidth;
								items[i][j].setX(ss + xGap);
								items[i][j].setWidth(colWidths[j] - xPadding);
								lastXHeaderFields[i] = items[i][j];
								if (tableStyle) {
									columns = items[i][j].duplicate();
								}
								if (hasBorder) {
									// The duplicated grid info starts a new span of one column
									// with the new cell as its only child.
									itemInfos[i][j] = lastXHeaderInfos[i].duplicate();
									lastXHeaderInfos[i] = itemInfos[i][j];
									spanInfo = itemInfos[i][j];
									spanInfo.setColSpan(1);
									span = 1;
									Vector vvv = new Vector<>();
									vvv.addElement(items[i][j]);
									itemInfos[i][j].setChildList(vvv);
									if (tableStyle) {
										ii = itemInfos[i][j];
									}
								}
							} else if (columns != null && tableStyle) {
								items[i][j] = columns.duplicate();
								items[i][j].setX(x + xGap);
								items[i][j].setWidth(colWidths[j] - xPadding);
								itemInfos[i][j] = ii;
							} else {
								lastXHeaderFields[i].setWidth(lastXHeaderFields[i].getWidth()
										+ colWidths[j]);
							}
						}
						x += colWidths[j];
					}
				}

				// wrap the text of the cells
				for (int j = startCol; j < endCol; j++) {
					if (items[i][j] != null) {
						wrapText(items[i][j], record);
					}
				}

				// The row starts at its template height without padding and grows to its tallest
				// cell.
				int row = alignToGrid(xHeaderHeights[i] - yPadding, resolution);

				// get the row height
				for (int j = startCol; j < endCol; j++) {
					if (colVisible[j]) {
						if (i != colDepth - 1) {
							// Above the deepest level only db cells count, since total text cells
							// span down and are measured at the deepest level.
							if (items[i][j] != null && items[i][j].isDBField()) {
								row = Math.max(row, alignToGrid(items[i][j].getHeight(), resolution));
							}
						} else if (items[i][j] != null) {
							row = Math.max(row, alignToGrid(items[i][j].getHeight(), resolution));
						} else {
							// An empty deepest cell lies under a total cell from an upper level;
							// that cell's height less the levels between gives what this row
							// needs. From level 0 with heights 300 and 300 and padding 120, 840 is
							// subtracted, so a 1200 cell leaves 360.
							int headerRow = findHeaderRow(i, j);
							int height = 0;
							for (int k = headerRow; k < colDepth - 1; k++) {
								height += alignToGrid(heights[k] + yPadding, resolution);
							}
							row = Math.max(row, alignToGrid(items[headerRow][j].getHeight()
									- height, resolution));
						}
					}
				}

				// adjust the row span
				for (int j = startCol; j < endCol; j++) {
					if (colVisible[j]) {
						if (i != colDepth - 1) {
							if (items[i][j] != null && items[i][j].isDBField()) {
								items[i][j].setHeight(row);
							}
						} else if (items[i][j] != null) {
							items[i][j].setHeight(row);
						} else {
							// The spanning cell is stretched over the levels it covers, or copied
							// into each lower level in table style.
							int headerRow = findHeaderRow(i, j);
							int height = 0;
							for (int k = headerRow; k < colDepth - 1; k++) {
								height += heights[k];
							}
							if (tableStyle) {
								items[headerRow][j].setHeight(heights[headerRow] - yPadding);
								DSCTField headerCell = items[headerRow][j];
								CTGridInfo headerInfo = itemInfos[headerRow][j];
								int nextY = headerCell.getY() + headerCell.getHeight();
								for (int k = headerRow + 1; k < colDepth; k++) {
									items[k][j] = headerCell.duplicate();
									items[k][j].setHeight(row);
									items[k][j].setY(nextY);
									itemInfos[k][j] = headerInfo;
									nextY += heights[k];
								}
							} else {
								items[headerRow][j].setHeight(height + row);
							}
						}
					}
				}

				heights[i] = alignToGrid(row + yPadding, resolution);
			}

			// Label building moves the aggregate cursor; it is restored afterwards so buildBody
			// replays from the same aggregate.
			int savedAggIndex = aggIndex;
			if (!verticalLayout && hasLabels) {
				// lay out the aggregate labels below the x header
				int totalHeight = 0;
				int spanWidth = 0;
				int savedSpanStart = aggSpanStart;
				for (int d = 0; d < aggLayout.length; d++) {
					int x = suppressRowHeader ? xGap : yHeaderWidth;
					int lineHeight = 0;

					for (int h = startCol; h < endCol; h++) {
						// In repeated mode, the labels of the next aggregate are applied at the
						// column where its span starts.
						if (aggSpanStart != 0 && aggSpanStart == h && !verticalLayout) {
							applyLabelFields(aggIndex);
							if (aggSpanPositions.size() <= 1) {
								aggIndex++;
							}
						}
						if (colVisible[h]) {
							int cx = x + xGap;
							for (int r = 0; r < aggLayout[d].length; r++) {
								int s = aggLayout[d][r];

								// Columns under a total use the label fields of the total's level;
								// others use the deepest level.
								int level = colDepth;
								Integer integer = (Integer) ycolumns.get(new Integer(h));
								if (integer != null) {
									level = integer;
								}

								if (labelFields[level][s] != null) {
									// Repeated aggregates outside table style get one label per
									// aggregate run, created at the block start, the span start
									// and the last column; spanWidth gathers the run's widths and
									// is set on the spanning label.
									if (!tableStyle && repeatAgg && !verticalLayout) {
										// one label spans all columns of an aggregate
										if (h == startCol || h == aggSpanStart || h == endCol - 1) {
											if (startCol == endCol - 1 || h != endCol - 1
													|| aggSpanStart == endCol - 1) {
												cornerItems[h][s] = createTextField(engine,
														labelFields[0][s], h, colDepth);
											}
											DSCTField labelCell = cornerItems[h][s];
											if (labelCell != null) {
												labelCell.setX(cx);
											}

											DSCTField spanCell = null;
											if (aggSpanStart != 0 && h == aggSpanStart) {
												if (aggSpanStart - colsPerAgg >= startCol) {
													spanCell = cornerItems[aggSpanStart - colsPerAgg][s];
												} else {
													spanCell = cornerItems[startCol][s];
												}
											} else if (h == endCol - 1) {
												spanWidth += aggColWidths[h][r] + xPadding;
												if (aggSpanStart > startCol && aggSpanStart < endCol) {
													spanCell = cornerItems[aggSpanStart][s];
												} else {
													spanCell = cornerItems[startCol][s];
												}
											}

											if (spanCell != null) {
												spanCell.setWidth(spanWidth - xPadding);
												wrapText(spanCell, record);
												lineHeight = Math.max(lineHeight, spanCell.getHeight());
												spanWidth = 0;
											}
										}
										spanWidth += aggColWidths[h][r] + xPadding;
									} else {
										// Otherwise each column gets its own label, as wide as its
										// aggregate position.
										cornerItems[h][s] = createTextField(engine,
												labelFields[level][s], h, colDepth);
										DSCTField labelCell = cornerItems[h][s];
										if (labelCell != null) {
											labelCell.setX(cx);
											labelCell.setWidth(aggColWidths[h][r]);
											wrapText(labelCell, record);
											lineHeight = Math.max(lineHeight, labelCell.getHeight());
										}
									}
								}
								cx += aggColWidths[h][r];
							}
							x += colWidths[h];
						}

						if (hasBorder) {
							Integer integer = (Integer) ycolumns.get(new Integer(h));
							if (integer != null) {
								cornerInfos[h] = createGridInfo(integer.intValue() - 1, -1,
										h + start, colDepth, 1);
								int length = cornerItems[h].length;
								for (int b = 0; b < length; b++) {
									if (cornerItems[h][b] != null) {
										cornerInfos[h].add(cornerItems[h][b]);
									}
								}
							} else {
								cornerInfos[h] = createGridInfo(colDepth - 1, -1,
										h + start, colDepth, 1);
								int length = cornerItems[h].length;
								for (int b = 0; b < length; b++) {
									if (cornerItems[h][b] != null) {
										cornerInfos[h].add(cornerItems[h][b]);
									}
								}
							}

							// Label grid infos span the run within the block. With columns 0 to 10
							// and a span starting at 6, columns before 6 span 6, and later ones
							// span 4 when fewer than colsPerAgg columns remain.
							if (repeatAgg && !tableStyle) {
								cornerInfos[h].setColSpan(colsPerAgg);
								if (aggSpanStart > startCol && aggSpanStart < endCol) {
									if (h < aggSpanStart) {
										cornerInfos[h].setColSpan(aggSpanStart - startCol);
									} else if (endCol - aggSpanStart < colsPerAgg) {
										cornerInfos[h].setColSpan(endCol - aggSpanStart);
									}
								} else {
									cornerInfos[h].setColSpan(endCol - startCol);
								}
							}
						}
						// When more span positions remain, the next one becomes the span start,
						// unless it is the block end.
						if (aggSpanStart != 0 && aggSpanStart == h && repeatAgg
								&& !verticalLayout && aggSpanPositions.size() > 1) {
							int position = aggSpanPositions.elementAt(1);
							if (position != endCol) {
								aggSpanStart = position;
								aggSpanPositions.removeElement(1);
								aggIndex++;
							}
						}
					}

					// set cell height
					for (int h = startCol; h < endCol; h++) {
						// All labels of a line take the tallest label's height.
						if (colVisible[h]) {
							for (int j = 0; j < aggLayout[d].length; j++) {
								DSCTField labelCell = cornerItems[h][aggLayout[d][j]];
								if (labelCell != null) {
									labelCell.setHeight(lineHeight);
								}
							}
						}
					}

					totalHeight += lineHeight;
				}

				int max = Math.max(totalHeight, xHeaderHeights[colDepth] - yPadding);
				heights[colDepth] = alignToGrid(max + yPadding, resolution);
				// Restores the cursor so buildBody starts with the same aggregate as the header.
				aggIndex = savedAggIndex;
				aggSpanStart = savedSpanStart;

				// When no boundary fell inside the block, the single repeated label covers the
				// whole accumulated width and the label row's height.
				if (spanWidth != 0 && aggSpanStart == 0 && repeatAgg
						&& cornerItems[0][0] != null) {
					cornerItems[0][0].setWidth(spanWidth);
					cornerItems[0][0].setHeight(heights[colDepth] - yPadding);
				}
			}

			xHeaderHeight = 0;
			int length = heights.length;
			for (int i = 0; i < length; i++) {
				xHeaderHeight += heights[i];
			}

			// keepNewSpace stays set only when new space is needed and the header alone does not
			// fit.
			keepNewSpace = needNewSpace;
			if (needNewSpace && xHeaderHeight <= useableHeight) {
				keepNewSpace = false;
			}

			// title cells of the x header and the y header
			if (!suppressColumnHeader && !suppressRowHeader) {
				if (hasColTitle) {
					for (int i = 0; i < colDepth; i++) {
						// In horizontal layout, each column title sits in the corner at its level
						// and is as wide as the row header.
						if (!verticalLayout) {
							int xx = xGap;
							if (colTitleFields[i] != null) {
								columnField[i] = createTextField(engine, colTitleFields[i], 0, i);
								DSCTField titleCell = columnField[i];
								if (titleCell != null) {
									titleCell.setX(xx);
									titleCell.setWidth(yHeaderWidth - xPadding);
									wrapText(titleCell, record);
									int height = alignToGrid(titleCell.getHeight() + yGap * 2, resolution);
									// A taller title raises its level and xHeaderHeight by the
									// difference, and applyRowHeight resizes the header cells of
									// that level.
									if (height > heights[i]) {
										xHeaderHeight += height - heights[i];
										heights[i] = height;
										applyRowHeight(items, heights, i);
									}
									titleCell.setHeight(heights[i] - yPadding);
								}
							}

							if (hasBorder) {
								giArray[i] = createGridInfo(i, -1, 0, i, 0);
								giArray[i].type = 1;
								giArray[i].add(columnField[i]);
								giArray[i].setColSpan(rowDepth);
							}
						} else {
							// In vertical layout the column titles sit above the label column, at
							// the left edge when the labels are outside, else after the row header
							// levels.
							int xx;
							if (!outSideAggTitle) {
								if (hasLabels) {
									xx = yHeaderWidth - yHeaderWidths[rowDepth] + xGap;
								} else {
									xx = yHeaderWidth + xGap;
								}
							} else {
								xx = 0 + xGap;
							}
							if (colTitleFields[i] != null) {
								columnField[i] = createTextField(engine, colTitleFields[i],
										rowDepth - 1, i);
								DSCTField titleCell = columnField[i];
								if (titleCell != null) {
									titleCell.setX(xx);
									titleCell.setWidth(yHeaderWidths[rowDepth] - xPadding);
									wrapText(titleCell, record);
									int height = alignToGrid(titleCell.getHeight() + yGap * 2, resolution);
									if (height > heights[i]) {
										xHeaderHeight += height - heights[i];
										heights[i] = height;
										applyRowHeight(items, heights, i);
									}
									titleCell.setHeight(heights[i] - yPadding);
								}
							}

							if (hasBorder) {
								if (i != 0) {
									giArray[i] = createGridInfo(i, -1, 0, i, 0);
								} else {
									giArray[i] = createGridInfo(i, -1, rowDepth, i, 0);
								}
								giArray[i].type = 1;
								giArray[i].getChildren().addElement(columnField[i]);
								if (columnField[i] != null) {
									columnField[i].setParentGridInfo(giArray[i]);
								}
							}
						}
					}
				}

				if (hasRowTitle) {
					int xx = xGap;
					if (outSideAggTitle && verticalLayout) {
						xx = yHeaderWidths[rowDepth] + xGap;
					}

					for (int i = 0; i < rowDepth; i++) {
						if (!verticalLayout) {
							if (rowTitleFields[i] != null) {
								// In horizontal layout, row titles sit on the label row above
								// their row header level.
								rowField[i] = createTextField(engine, rowTitleFields[i], i, colDepth);
								DSCTField titleCell = rowField[i];
								if (titleCell != null) {
									titleCell.setX(xx);
									titleCell.setWidth(yHeaderWidths[i] - xPadding);
									wrapText(titleCell, record);
									int height = alignToGrid(titleCell.getHeight() + yGap * 2, resolution);
									if (height > heights[colDepth]) {
										xHeaderHeight += height - heights[colDepth];
										heights[colDepth] = height;
										applyRowHeight(items, heights, colDepth);
									}
									titleCell.setHeight(heights[colDepth] - yPadding);
								}
								xx += yHeaderWidths[i];
							}

							if (hasBorder) {
								rowInfo[i] = createGridInfo(-1, i, i, colDepth, 0);
								rowInfo[i].type = 1;
								rowInfo[i].add(rowField[i]);
							}
						} else {
							if (rowTitleFields[i] != null) {
								rowField[i] = createTextField(engine, rowTitleFields[i], i, 0);
								DSCTField titleCell = rowField[i];
								if (titleCell != null) {
									titleCell.setX(xx);
									titleCell.setWidth(yHeaderWidths[i] - xPadding);
									wrapText(titleCell, record);
									int height = alignToGrid(titleCell.getHeight() + yGap * 2, resolution);
									if (height > xHeaderHeight) {
										// A vertical row title spans the whole header; when
										// taller, level 0 takes the difference. With a header of
										// 900 and a title needing 1200, heights[0] grows by 300
										// and xHeaderHeight becomes 1200.
										heights[0] = heights[0] + height - xHeaderHeight;
										xHeaderHeight = xHeaderHeight + height - xHeaderHeight;
										applyRowHeight(items, heights, 0);
									}
									titleCell.setHeight(xHeaderHeight - yPadding);
								}
								xx += yHeaderWidths[i];
							}

							if (hasBorder) {
								rowInfo[i] = createGridInfo(i, -1, i, 0, 0);
								rowInfo[i].type = 1;
								rowInfo[i].add(rowField[i]);
								rowInfo[i].setRowSpan(colDepth);
							}
						}
					}
				}

				// Levels without a title get a placeholder grid info, so every level and row level
				// has one.
				if (hasColTitle || hasRowTitle) {
					for (int i = 0; i < colDepth; i++) {
						if (giArray[i] == null) {
							giArray[i] = new CTGridInfo();
							if (!verticalLayout) {
								giArray[i].setColSpan(rowDepth);
							}
							giArray[i].type = 1;
						}
						if (verticalLayout && i == 0) {
							giArray[i].xCoord = rowDepth;
						}
					}

					for (int i = 0; i < rowDepth; i++) {
						if (rowInfo[i] == null) {
							rowInfo[i] = new CTGridInfo();
							rowInfo[i].type = 2;
							if (verticalLayout) {
								rowInfo[i].setRowSpan(colDepth);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Applies a row height to the cells of an x header row.
	 */
	private void applyRowHeight(DSCTField[][] fields, int[] heights, int row) {
		// The label row has index colDepth, beyond the rows of fields, so nothing is resized for
		// it.
		if (fields.length > row) {
			int length = xHeaderCells[row].length;
			for (int j = 0; j < length; j++) {
				if (fields[row][j] != null) {
					fields[row][j].setHeight(heights[row]);
				}
			}
		}
	}

	/**
	 * Builds the body cells, the y header cells and the vertical aggregate
	 * labels of a block.
	 */
	private void buildBody(CTBlock block) {
		// index into the alternative line colors
		int colorIndex = -1;
		int startCol = block.startCol;
		int endCol = block.endCol;
		int[] rowHeights = block.rowHeights;
		DSCTField[][] items = block.yHdrFields;
		DSCTField[][][] bodyItems = block.bodyFields;
		CTGridInfo[][] itemInfos = block.yHdrInfos;
		CTGridInfo[][] bodyInfos = block.bodyInfos;
		DSCTField[][] cornerItems = block.cornerFields;
		CTGridInfo[] cornerInfos = block.cornerInfos;
		int savedAggIndex = aggIndex;
		boolean lastSpan = false;
		int addSpanDex = 1;
		// Rows per aggregate in vertical repeated layout; with 12 rows and 3 aggregates, rows 4
		// and 8 switch to the next aggregate.
		int aggregatorCount = rowCount / repeatAggCount;
		// Maps a row holding a total cell to that cell's level, so labels beside totals use that
		// level's label fields.
		Hashtable ycolumns = new Hashtable<>();

		for (int i = 0; i < rowCount; i++) {
			int span = 1;
			// A block holding an aggregate boundary starts each row from the aggregate before the
			// saved cursor.
			if (aggSpanStart > startCol && aggSpanStart < endCol && !verticalLayout) {
				int count = aggSpanPositions.size();
				if (count != 0) {
					applyAggValues(savedAggIndex - 1);
				} else if (savedAggIndex != 1) {
					applyAggValues(savedAggIndex - count);
				}
				aggIndex = savedAggIndex;
			}
			if (verticalLayout && repeatAgg && i == aggregatorCount * addSpanDex) {
				applyAggValues(aggIndex);
				applyLabelFields(aggIndex);
				aggIndex++;
				addSpanDex++;
			}
			int aggSpanCount = 0;
			if (aggSpanPositions != null) {
				aggSpanCount = aggSpanPositions.size();
			}
			if (rowVisible[i]) {
				// In row mode the color index advances once per alternating row; in column mode it
				// restarts each row and advances per alternating column.
				if (alternateDirection == 2 && rowAlternate[i]) {
					colorIndex++;
				}
				IntVector savedPositions = null;
				// The span positions and start are saved so each row can consume them and the next
				// row replays them from the start.
				int savedSpanStart = aggSpanStart;
				if (!verticalLayout && repeatAgg) {
					savedPositions = new IntVector();
					int size = aggSpanPositions.size();
					for (int a = 0; a < size; a++) {
						savedPositions.addElement(aggSpanPositions.elementAt(a));
					}
				}
				// aggIndex counts aggregates already applied, so aggIndex - 1 is the one shown in
				// the row's first column.
				applyAggValues(aggIndex - 1);
				if (alternateDirection == 1) {
					colorIndex = -1;
				}

				for (int j = startCol; j < endCol; j++) {
					// At a span start the next aggregate is applied; lastSpan notes that the final
					// span ended at the block end, so the cursor is moved back after the row.
					if (aggSpanStart != 0 && aggSpanStart == j && repeatAgg && !verticalLayout) {
						if (aggSpanCount > 1) {
							applyAggValues(aggIndex);
							int position = aggSpanPositions.elementAt(1);
							if (position != endCol) {
								aggSpanStart = position;
								aggSpanPositions.removeElement(1);
								aggIndex++;
								lastSpan = false;
							} else {
								aggIndex++;
								lastSpan = true;
							}
						} else if (aggSpanCount == 0) {
							applyAggValues(aggIndex);
							aggIndex++;
						}
					}
					if (colVisible[j]) {
						if (alternateDirection == 1 && colAlternate[j]) {
							colorIndex++;
						}
						CTGroup group = bodyGroups[j][i];
						boolean allNull = false;
						int xnode;
						int ynode;
						// A cell with no group still gets cells, with null values, from the fields
						// of the layers of its deepest header cells, so it keeps its format and
						// border.
						if (group == null) {
							allNull = true;
							CTHdrCell xCell = null;
							CTHdrCell yCell = null;
							for (int l = colDepth - 1; l >= 0; l--) {
								if (xHeaderCells[l][j] != null) {
									xCell = xHeaderCells[l][j];
									break;
								}
							}
							for (int l = rowDepth - 1; l >= 0; l--) {
								if (yHeaderCells[l][i] != null) {
									yCell = yHeaderCells[l][i];
									break;
								}
							}
							xnode = xCell.getNode().getLayer();
							ynode = yCell.getNode().getLayer();
							for (int h2 = 0; h2 < aggDefCount; h2++) {
								JetRptCTAggField aggField = aggFields[xnode][ynode][h2];
								if (aggField != null) {
									bodyItems[i][j][h2] = createDbField(engine, aggField, null, j, i);
									applyGroupFormulas(group, bodyItems[i][j][h2], aggField, h2);
								} else {
									bodyItems[i][j][h2] = null;
								}
							}
						} else {
							xnode = group.xnode().getLayer();
							ynode = group.ynode().getLayer();
							boolean flag = true;
							for (int h2 = 0; h2 < aggDefCount; h2++) {
								DbValue value = null;
								JetRptCTAggField field = aggFields[xnode][ynode][h2];
								if (field != null) {
									// A special field reads its value from aggSpecValues and
									// stores it in the group when the group has none, so formulas
									// and later reads see it.
									if (field instanceof JetRptCTAggSpecialField) {
										if (repeatAgg) {
											value = aggSpecValues[j][i][aggIndex - 1];
											if (group.valAt(aggIndex - 1) == null) {
												group.setValAt(value, aggIndex - 1);
											}
										} else {
											value = aggSpecValues[j][i][h2];
											if (value != null && group.valAt(h2) == null) {
												group.setValAt(value, h2);
											}
										}
									} else if (repeatAgg) {
										value = (DbValue) group.valAt(aggIndex - 1);
									} else {
										value = (DbValue) group.valAt(h2);
									}
									// For character values with a column description, a Format not
									// starting with "X" is set as the column's encoding name.
									String format = aggFields[xnode][ynode][h2]
											.getPropertyByName("Format").toString();
									if (value != null && value.getColDesc() != null
											&& value instanceof DbChar
											&& format != value.getColDesc().getEncodingName()
											&& !format.startsWith("X")) {
										value.getColDesc().setEncodingName(format);
									}
									bodyItems[i][j][h2] = createDbField(engine, field, value, j, i);
									applyGroupFormulas(group, bodyItems[i][j][h2], field, h2);
								} else {
									bodyItems[i][j][h2] = null;
								}
								// allNull ends true only when every value is null or empty is set:
								// values null, 5, null give true, then false, and stay false.
								if (value == null && flag || empty) {
									allNull = true;
								} else {
									allNull = false;
									flag = false;
								}
							}
						}

						if (hasBorder) {
							// Body grid coordinates are shifted right by the row header depth.
							bodyInfos[i][j] = createGridInfo(xnode - 1, ynode - 1, j + rowDepth, i, 3);
							if ((alternateDirection == 1 && colAlternate[j]
									|| alternateDirection == 2 && rowAlternate[i])
									&& alternateColors != null) {
								int size = alternateColors.size();
								// Colors cycle through the pattern: with 3 colors, index 4 uses
								// color 1.
								bodyInfos[i][j].fillColor = (Color) alternateColors.get(colorIndex % size);
							}
							for (int f = 0; f < aggDefCount; f++) {
								if (bodyItems[i][j][f] != null) {
									bodyInfos[i][j].add(bodyItems[i][j][f]);
								}
							}
							bodyInfos[i][j].setEmptyAggGrid(allNull);
						}
					}
				}

				if (!verticalLayout && repeatAgg) {
					aggSpanPositions = savedPositions;
					aggSpanStart = savedSpanStart;
					if (lastSpan) {
						aggIndex--;
					}
				}
				// Grid x coordinate of the next row header cell; it starts at 1 when the vertical
				// labels sit outside the row header.
				int yCoord = 0;
				if (verticalLayout && outSideAggTitle && hasLabels) {
					yCoord = 1;
				}

				if (!suppressRowHeader) {
					for (int h2 = 0; h2 < rowDepth; h2++) {
						CTHdrCell hdrCell = yHeaderCells[h2][i];
						if (hdrCell != null) {
							boolean isText = !hdrCell.getType();
							int layer = hdrCell.getNode().getLayer() - (isText ? 0 : 1);

							if (isText) {
								items[i][h2] = createTextField(engine,
										(JetRptCTHdTextField) yHeaderFields[layer][isText ? 1 : 0],
										h2, i);
								if (hasBorder) {
									itemInfos[i][h2] = createGridInfo(-1, layer - 1, yCoord, i, 2);
									itemInfos[i][h2].add(items[i][h2]);
									if (!tableStyle) {
										// A total text cell spans the remaining levels to its
										// right unless table style is on.
										itemInfos[i][h2].setColSpan(rowDepth - h2);
									}
								}
								ycolumns.put(new Integer(i), new Integer(h2));
							} else {
								items[i][h2] = createDbField(engine,
										(JetRptCTDBField) yHeaderFields[layer][isText ? 1 : 0],
										(DbValue) hdrCell.getValue(), h2, i);
								applyHeaderFormulas(hdrCell, items[i][h2],
										(JetRptCTDBField) yHeaderFields[layer][isText ? 1 : 0]);
								if (hasBorder) {
									itemInfos[i][h2] = createGridInfo(-1, layer, yCoord, i, 2);
									itemInfos[i][h2].add(items[i][h2]);
								}
							}

							// count the visible rows spanned by this cell
							if (h2 != rowDepth - 1) {
								// A db cell spans the visible rows up to the next cell at its
								// level; hidden rows are not counted.
								for (int i1 = i + 1; i1 < rowCount && yHeaderCells[h2][i1] == null; i1++) {
									if (rowVisible[i1]) {
										span++;
									}
								}
							}
							if (!tableStyle && hasBorder && !isText) {
								itemInfos[i][h2].setRowSpan(span);
							}
							span = 1;
							yCoord++;
						}
					}

					if (verticalLayout && hasLabels) {
						for (int d = 0; d < aggLayout.length; d++) {
							for (int r = 0; r < aggLayout[d].length; r++) {
								int s = aggLayout[d][r];

								int level = rowDepth;
								Integer integer = (Integer) ycolumns.get(new Integer(i));
								if (integer != null) {
									level = integer;
								}

								if (labelFields[level][s] != null) {
									// Repeated labels outside table style appear only on the first
									// row of each aggregate's run; with 4 rows per aggregate, rows
									// 0 and 4 get a label and rows 1 to 3 none.
									if (repeatAgg && !tableStyle) {
										int numone = rowCount / repeatAggCount;
										if (i != 0 && i != numone * (addSpanDex - 1)) {
											cornerItems[i][s] = null;
										} else {
											cornerItems[i][s] = createTextField(engine,
													labelFields[0][s], rowDepth, i);
										}
									} else {
										cornerItems[i][s] = createTextField(engine,
												labelFields[level][s], rowDepth, i);
									}
								} else {
									cornerItems[i][s] = null;
								}
							}
						}
						if (hasBorder) {
							Integer integer = (Integer) ycolumns.get(new Integer(i));
							if (integer != null) {
								cornerInfos[i] = createGridInfo(-1, integer.intValue() - 1,
										rowDepth, i, 2);
								int length = cornerItems[i].length;
								for (int b = 0; b < length; b++) {
									if (cornerItems[i][b] != null) {
										cornerInfos[i].add(cornerItems[i][b]);
									}
								}
							} else {
								cornerInfos[i] = createGridInfo(-1, rowDepth - 1, rowDepth, i, 2);
								int length = cornerItems[i].length;
								for (int b = 0; b < length; b++) {
									if (cornerItems[i][b] != null) {
										cornerInfos[i].add(cornerItems[i][b]);
									}
								}
							}
							if (repeatAgg && !tableStyle) {
								// A repeated label's grid info spans all rows of its aggregate.
								cornerInfos[i].setRowSpan(aggregatorCount);
							}
						}
					}
				}
			}
			// In horizontal layout every row replays the same aggregate sequence across the
			// columns.
			if (!verticalLayout) {
				aggIndex = savedAggIndex;
			}
		}

		// set the horizontal positions and the line heights of each row
		int[][] lineHeights = new int[rowHeights.length][aggLayout.length];
		for (int i = 0; i < rowCount; i++) {
			if (rowVisible[i]) {
				for (int mm = 0; mm < aggLayout.length; mm++) {
					int lineHeight = 0;
					int x = !suppressRowHeader ? yHeaderWidth : xGap;
					for (int j = startCol; j < endCol; j++) {
						if (colVisible[j]) {
							int cx = x + xGap;
							for (int k = 0; k < aggLayout[mm].length; k++) {
								DSCTField cell = bodyItems[i][j][aggLayout[mm][k]];
								if (cell != null) {
									cell.setX(cx);
									// Body cells take their aggregate width, and wrapText may
									// raise their height; the tallest gives the line height.
									cell.setWidth(aggColWidths[j][k]);
									wrapText(cell, record);
									lineHeight = Math.max(lineHeight, cell.getHeight());
								}
								cx += aggColWidths[j][k];
							}
							x += colWidths[j];
						}
					}
					lineHeights[i][mm] = alignToGrid(lineHeight, resolution);
				}

				if (!suppressRowHeader) {
					int xx = xGap;
					DSCTField cell = null;
					CTGridInfo cellInfo = null;
					// Outside labels take the widest label of their position over all rows.
					if (verticalLayout && hasLabels && outSideAggTitle) {
						int[] widths = new int[aggLayout[0].length];
						for (int a = 0; a < aggLayout.length; a++) {
							for (int b = 0; b < aggLayout[a].length; b++) {
								int maxWidth = 0;
								for (int k = 0; k < rowCount; k++) {
									if (cornerItems[k][aggLayout[a][b]] != null) {
										maxWidth = Math.max(maxWidth,
												cornerItems[k][aggLayout[a][b]].getWidth());
									}
								}
								widths[b] = maxWidth;
							}
						}
						for (int a = 0; a < aggLayout.length; a++) {
							int addx = xx;
							for (int b = 0; b < aggLayout[a].length; b++) {
								DSCTField labelCell = cornerItems[i][aggLayout[a][b]];
								if (labelCell != null) {
									labelCell.setX(addx);
									labelCell.setWidth(widths[b]);
									wrapText(labelCell, record);
								}
								addx += widths[b];
							}
						}
						xx = yHeaderWidths[rowDepth] + xGap;
					}

					// row header
					for (int h2 = 0; h2 < rowDepth; h2++) {
						if (items[i][h2] != null) {
							items[i][h2].setX(xx);
							items[i][h2].setWidth(yHeaderWidths[h2] - xPadding);
							cell = items[i][h2];
							if (tableStyle) {
								cellInfo = itemInfos[i][h2];
							}
						} else if (cell != null) {
							if (tableStyle) {
								cell.setWidth(cell.getWidth());
								for (int h3 = h2; h3 < rowDepth; h3++) {
									DSCTField copy = cell.duplicate();
									items[i][h3] = copy;
									copy.setWidth(yHeaderWidths[h3] - xPadding);
									copy.setX(copy.getX() + yHeaderWidths[h3 - 1]);
									itemInfos[i][h3] = cellInfo.duplicate();
									itemInfos[i][h3].resetChild(copy);
								}
							} else {
								cell.setWidth(cell.getWidth() + yHeaderWidths[h2]);
							}
						}
						xx += yHeaderWidths[h2];
					}

					// the row must be as high as its header cells
					for (int h2 = 0; h2 < rowDepth; h2++) {
						if (items[i][h2] != null) {
							// The height is reset so wrapText measures the text alone; the first
							// line then grows when the header needs more than all lines.
							items[i][h2].setHeight(0);
							wrapText(items[i][h2], record);
							int[] rowLines = lineHeights[i];
							int total = 0;
							for (int dd : rowLines) {
								total += dd;
							}
							if (total < items[i][h2].getHeight()) {
								// Lines of 300 and 300 under a header needing 900 with padding 120
								// give a first line of 300 + 420 = 720.
								rowLines[0] += alignToGrid(items[i][h2].getHeight()
										+ yPadding - total, resolution);
							}
						}
					}

					// Inside labels take the widest label of their position from this row on.
					if (!outSideAggTitle && verticalLayout && hasLabels) {
						int[] widths = new int[aggLayout[0].length];
						for (int a = 0; a < aggLayout.length; a++) {
							for (int b = 0; b < aggLayout[a].length; b++) {
								int maxWidth = 0;
								for (int k = i; k < rowCount; k++) {
									if (cornerItems[k][aggLayout[a][b]] != null) {
										maxWidth = Math.max(maxWidth,
												cornerItems[k][aggLayout[a][b]].getWidth());
									}
								}
								widths[b] = maxWidth;
							}
						}
						for (int a = 0; a < aggLayout.length; a++) {
							int addx = xx;
							for (int b = 0; b < aggLayout[a].length; b++) {
								DSCTField labelCell = cornerItems[i][aggLayout[a][b]];
								if (labelCell != null) {
									labelCell.setX(addx);
									labelCell.setWidth(widths[b]);
									wrapText(labelCell, record);
								}
								addx += widths[b];
							}
						}
					}
				}
			}
		}

		// set the vertical positions and remember the line heights
		DSCTField[] columns = new DSCTField[rowDepth];
		int y = yGap;
		// Height gathered for a repeated vertical label that spans several rows.
		int spanHeight = 0;
		DSCTField lastLabel = null;
		for (int i = 0; i < rowCount; i++) {
			if (rowVisible[i]) {
				int rowHeight = 0;
				for (int kk = 0; kk < aggLayout.length; kk++) {
					rowHeight += lineHeights[i][kk];
				}
				int height = rowHeight;

				if (!suppressRowHeader) {
					for (int h2 = 0; h2 < rowDepth; h2++) {
						if (items[i][h2] != null) {
							items[i][h2].setY(y);
							columns[h2] = items[i][h2];
						}
					}

					// Same rule as in layoutRows: levels from the first one that has a cell on the
					// next visible row close at this row.
					int end = -1;
					int next;
					for (next = i + 1; next < rowCount; next++) {
						if (rowVisible[next]) {
							for (int h2 = 0; h2 < rowDepth; h2++) {
								if (items[next][h2] != null) {
									end = h2;
									break;
								}
							}
							break;
						}
					}
					if (next == rowCount) {
						end = 0;
					}
					for (int h2 = end; h2 < rowDepth; h2++) {
						if (columns[h2] != null) {
							height = Math.max(height, columns[h2].getY()
									+ columns[h2].getHeight() - y);
						}
					}

					// Vertical labels are placed line by line, and the last line takes any extra
					// height needed by header cells.
					if (verticalLayout && hasLabels) {
						int lineY = y;
						int length = aggLayout.length;
						for (int a = 0; a < length; a++) {
							int lineHeight = lineHeights[i][a];
							for (int b = 0; b < aggLayout[a].length; b++) {
								DSCTField labelCell = cornerItems[i][aggLayout[a][b]];
								if (labelCell != null) {
									lastLabel = labelCell;
									labelCell.setY(lineY);
									lineHeight = Math.max(lineHeight, labelCell.getHeight());
									if (a == length - 1) {
										rowHeight = 0;
										for (int a1 = 0; a1 < length; a1++) {
											rowHeight += lineHeights[i][a1];
										}
										height = Math.max(height, rowHeight);
										lineHeight += height - rowHeight;
									}
									lineHeights[i][a] = lineHeight;
									// A repeated label outside table style spans rows: reaching a
									// new label gives the previous one its final span height and
									// starts a new span.
									if (repeatAgg && !tableStyle) {
										if (i != 0) {
											DSCTField prevLabel = cornerItems[i - aggregatorCount][0];
											if (prevLabel != null) {
												prevLabel.setHeight(spanHeight - yPadding);
												spanHeight = lineHeights[i][a] + yPadding;
											}
											DSCTField currentLabel = cornerItems[i][0];
											if (currentLabel != null) {
												currentLabel.setHeight(spanHeight - yPadding);
											}
										} else {
											spanHeight = lineHeights[i][a] + yPadding;
										}
									} else {
										labelCell.setHeight(lineHeight);
									}
								} else if (i == rowCount - 1 && repeatAgg) {
									DSCTField prevLabel = cornerItems[i - aggregatorCount + 1][0];
									if (prevLabel != null) {
										prevLabel.setHeight(spanHeight + lineHeights[i][a]);
										spanHeight = 0;
									}
								} else if (repeatAgg) {
									spanHeight += lineHeights[i][a] + yPadding;
									if (lastLabel != null) {
										lastLabel.setHeight(spanHeight - yPadding);
									}
								}
							}
							lineY += lineHeight;
						}
					}
				}
				// Without vertical labels, extra height from the header goes to the last line.
				if (!verticalLayout || !hasLabels) {
					lineHeights[i][aggLayout.length - 1] += height - rowHeight;
				}

				// The largest line height seen for each row is kept, so rows line up across every
				// block.
				for (int b = 0; b < aggLayout.length; b++) {
					if (rowLineHeights.get(i) == null) {
						IntKeyHashtable lines = new IntKeyHashtable();
						lines.put(b, new Integer(lineHeights[i][b]));
						rowLineHeights.put(i, lines);
					} else {
						IntKeyHashtable lines = (IntKeyHashtable) rowLineHeights.get(i);
						int previous = lines.get(b) == null ? 0
								: ((Integer) lines.get(b)).intValue();
						int max = Math.max(lineHeights[i][b], previous);
						lines.put(b, new Integer(max));
					}
				}

				y += height + yPadding;
			}
		}

		aggIndex = savedAggIndex;
	}

	/**
	 * Gets the x header row on which the cell of a column starts, or -1.
	 */
	private int findHeaderRow(int row, int col) {
		// Returns the nearest level at or above row that has a cell in col, or -1 when the column
		// holds none there.
		for (int l = row; l >= 0; l--) {
			if (xHeaderCells[l][col] != null) {
				return l;
			}
		}
		return -1;
	}

	/**
	 * Creates a db field cell.
	 */
	private DSCTField createDbField(JReportEngine engine, JetRptCTDBField dbField,
			DbValue value, int xCoord, int yCoord) {
		// Cells come from the engine's recycler by the template's object type and are filled with
		// the template, record, value, grid coordinates and communicator locale.
		DSCTField cell = (DSCTField) engine.getRecycler().recycleADSObject(
				dbField.getObjectType());
		cell.setCacheRecord(record);
		cell.setTemplate(dbField);
		cell.setTemplateIndex((short) dbField.getTemplateIndex());
		cell.xCoord = xCoord;
		cell.yCoord = yCoord;

		cell.setValue(value);

		cell.setLocale(engine.getCommunicator().getLocale());
		cell.setTimeZone(engine.getCommunicator().getTimeZone());

		// With the 0x200 usage bit the bundle and the communicator's manager map values; otherwise
		// a non-empty DataMappingFile enables the shared manager.
		if (nlsBundle != null && (nlsBundle.getBundleUsage() & 0x200) == 512) {
			cell.setNlsBundle(nlsBundle);
			cell.setNLSManager(engine.communicator.getFieldNLSManager());
		} else {
			// custom data mapping of the field
			Propertiable property = dbField.getPropertyByName("DataMappingFile");
			if (property != null) {
				String mappingFile = (String) ((JetString) property).getObject();
				if (mappingFile != null && mappingFile.length() != 0) {
					if (nlsManager == null) {
						nlsManager = engine.communicator.getFieldNLSManager();
					}
					cell.setNLSManager(nlsManager);
				}
			}
		}

		applyFormIndex(cell, dbField);

		cell.setRuntimeComvert(true);
		return cell;
	}

	/**
	 * Creates a text cell.
	 */
	private DSCTField createTextField(JReportEngine engine,
			JetRptCTHdTextField hdTextField, int xCoord, int yCoord) {
		DSCTField cell = (DSCTField) engine.getRecycler().recycleADSObject(
				hdTextField.getObjectType());
		cell.setCacheRecord(record);
		cell.setTemplate(hdTextField);
		cell.setTemplateIndex((short) hdTextField.getTemplateIndex());

		cell.xCoord = xCoord;
		cell.yCoord = yCoord;

		// The value registered for the template in initialize; a template never registered gets
		// null.
		cell.setValue((DbValue) labelValues.get(hdTextField));
		cell.setLocale(engine.getCommunicator().getLocale());
		cell.setTimeZone(engine.getCommunicator().getTimeZone());

		if (nlsBundle != null && (nlsBundle.getBundleUsage() & 0x200) == 512) {
			cell.setNlsBundle(nlsBundle);
			cell.setNLSManager(engine.communicator.getFieldNLSManager());
		} else {
			// custom data mapping of the field
			Propertiable property = hdTextField.getPropertyByName("DataMappingFile");
			if (property != null) {
				String mappingFile = (String) ((JetString) property).getObject();
				if (mappingFile != null && mappingFile.length() != 0) {
					if (nlsManager == null) {
						nlsManager = engine.communicator.getFieldNLSManager();
					}
					cell.setNLSManager(nlsManager);
				}
			}
		}

		applyFormIndex(cell, hdTextField);

		cell.setRuntimeComvert(true);
		return cell;
	}

	/**
	 * Sets the index of the form the field belongs to.
	 */
	private void applyFormIndex(DSCTField cell, JetRptField rptField) {
		// The index is looked up once per template; the first lookup applies it only when found,
		// while later cache hits apply the stored value as it is, including -1.
		if (formIndexes != null) {
			if (formIndexes.get(rptField) == null) {
				int dsRptIndex = -1;
				FormCreator formCreator = ((JCommunicator) engine.getCommunicator())
						.getFormCreator();

				// Fields already known to the form creator give their index directly; others are
				// registered with the form they belong to, if any.
				if (formCreator.isContainRpt(rptField)) {
					dsRptIndex = formCreator.getDSFormIndex(rptField);
				} else {
					JetRptForm curForm = ObjectLogicFactory.getFormLogic()
							.getObjectBelongFrom(rptField);
					if (curForm != null) {
						formCreator.addRpt(rptField, curForm);
						dsRptIndex = formCreator.getDSFormIndex(curForm);
					}
				}
				if (dsRptIndex != -1) {
					cell.setFormIndex(dsRptIndex);
				}
				formIndexes.put(rptField, new Integer(dsRptIndex));
			} else {
				cell.setFormIndex((Integer) formIndexes.get(rptField));
			}
		}
	}

	/**
	 * Creates a grid info.
	 */
	private CTGridInfo createGridInfo(int col, int row, int xCoord, int yCoord, int type) {
		// Type 0 grid infos get no fill; others take the column definition's background and fall
		// back to the row definition's, with -1 meaning no definition.
		CTGridInfo item = new CTGridInfo();
		item.type = type;
		item.xCoord = xCoord;
		item.yCoord = yCoord;

		CTHdrDef[] colDefs = crossTabDef.getColDefs();
		CTHdrDef[] rowDefs = crossTabDef.getRowDefs();

		if (type != 0) {
			if (col != -1 && colDefs.length > 0)
				item.fillColor = ((JetRptCTHdDBField) colDefs[col]).bgColor.get();

			if (item.fillColor == null && row != -1 && rowDefs.length > 0)
				item.fillColor = ((JetRptCTHdDBField) rowDefs[row]).bgColor.get();
		}

		return item;
	}

	/**
	 * Adjusts the height of a cell to its wrapped text.
	 */
	private void wrapText(DSCTField cell, JRecord rc) {
		// Leaves the height unchanged for suppressed cells, suppressed-if-null cells without a
		// value and cells without WordWrap; otherwise the height grows to the wrapped text, never
		// below its current height.
		int originalHeight = cell.getHeight();

		boolean flag = ((JetBoolean) cell.getPropertyByName("Suppressed", rc)).get();
		if (flag) {
			return;
		}

		if (cell.isDBField()) {
			DbValue value = cell.getValue();
			flag = (value == null || value.isNull())
					&& ((JetBoolean) cell.getPropertyByName("SuppressedIfNull", rc)).get();
		}
		if (flag) {
			return;
		}

		if (!((JetBoolean) cell.getPropertyByName("WordWrap", rc)).get()) {
			return;
		}

		JetRptField templateField = (JetRptField) cell.getTemplate();

		String text = getDisplayText(cell, rc);

		String mapped = null;
		if (nlsBundle != null && (nlsBundle.getBundleUsage() & 0x200) == 512) {
			mapped = nlsBundle.getDataMapped(text);
			if (nlsManager != null)
				nlsManager.putSelfDefinedMapping(text, mapped);
		} else {
			Propertiable property = cell.getPropertyByName("DataMappingFile");
			if (property != null) {
				String mappingFile = (String) ((JetString) property).getObject();
				if (mappingFile != null && mappingFile.length() != 0 && nlsManager != null) {
					mapped = nlsManager.getFieldBindNLSValue(mappingFile, text);
				}
			}
		}

		if (mapped != null) {
			text = mapped;
		}

		if (text != null && text.length() != 0) {
			Vector lines = new Vector<>();
			// Text is laid out in pixels, and the result is converted back to units.
			int width = Unit.convertUnitToPixel(cell.getWidth());
			int hGap = 0;
			int vGap = 0;

			// get border width
			int borderWidth = ((JetNumber) cell.getPropertyByName(templateField.borderWidth.getName(), rc)).intValue();
			int topLine = ((JetEnumeration) cell.getPropertyByName(templateField.top.getName(), rc)).intValue();
			int bottomLine = ((JetEnumeration) cell.getPropertyByName(templateField.bottom.getName(), rc)).intValue();
			int leftLine = ((JetEnumeration) cell.getPropertyByName(templateField.left.getName(), rc)).intValue();
			int rightLine = ((JetEnumeration) cell.getPropertyByName(templateField.right.getName(), rc)).intValue();
			boolean shadow = ((JetBoolean) cell.getPropertyByName(templateField.drawShadow.getName(), rc)).booleanValue();
			// Borders of style 5 count three times their width. Top and bottom borders gather in
			// hGap, which with two padding properties is taken from the layout width; left and
			// right gather in vGap, which is added to the height. Width 2 with top style 5 and
			// bottom style 1 gives hGap 8.
			if (topLine != 0) {
				hGap += (topLine == 5 ? 3 : 1) * borderWidth;
			}
			if (bottomLine != 0) {
				hGap += (bottomLine == 5 ? 3 : 1) * borderWidth;
			}
			if (leftLine != 0) {
				vGap += (leftLine == 5 ? 3 : 1) * borderWidth;
			}
			if (rightLine != 0) {
				vGap += (rightLine == 5 ? 3 : 1) * borderWidth;
			}
			if (shadow) {
				hGap += JetRptBox.SHADOW_WIDTH;
				vGap += JetRptBox.SHADOW_WIDTH;
			}

			int gap = hGap
					+ Unit.convertUnitToPixel(((Number) cell.getPropertyByName(
							PropertyNameConstant.getNameByID(1961)).getObject()).intValue()
							+ ((Number) cell.getPropertyByName(
									PropertyNameConstant.getNameByID(1962)).getObject()).intValue());

			Font ft = FontSets.getFont(((JetString) cell.getPropertyByName("FontFace", rc)).get(),
					Font.PLAIN
							| (((JetBoolean) cell.getPropertyByName("Bold", rc)).get() ? Font.BOLD : 0)
							| (((JetBoolean) cell.getPropertyByName("Italic", rc)).get() ? Font.ITALIC : 0),
					Unit.convertUnitToPixel(((JetUnitNumber) cell.getPropertyByName("FontSize")).getUnit()));

			String format = Painter.adjustString(text);

			int height = Painter.layoutText(lines, format, width - gap, ft).height + vGap;
			int padding = 0;

			int size = lines.size();
			// With several lines, the height becomes the line count times the height of "j" in the
			// font, and two padding properties are added; a failure reading them is logged and the
			// padding read so far kept.
			if (size > 1) {
				height = 0;
				for (int i = 0; i < size; i++) {
					height = (int) (height + TextBreaker.charsHeight("j", ft, false));
				}

				try {
					padding += ((Number) cell.getPropertyByName(
							PropertyNameConstant.getNameByID(1963)).getObject()).intValue();
					padding += ((Number) cell.getPropertyByName(
							PropertyNameConstant.getNameByID(1960)).getObject()).intValue();
				} catch (JRInterruptedException e) {
					if (JRLog.isError(2))
						JRLog.error(2, "get JRInterruptedException ", e);
					throw e;
				} catch (Exception e) {
					if (JRLog.isError(3))
						JRLog.error(3, 3300018);
				}
			}

			cell.setHeight(alignToGrid(padding + Math.max(originalHeight,
					Unit.convertPixelToUnit(height)), resolution));

			// assign the line break position to the data source for later process
			int[][] lineBreakPos = new int[lines.size()][2];
			// Each line's start is found from the end of the previous one, so dropped separators
			// are skipped: "ab cd" split as "ab" and "cd" gives [0,2] and [3,2].
			int end = 0;
			for (int i = 0; i < lines.size(); i++) {
				String str = (String) lines.elementAt(i);
				lineBreakPos[i][0] = format.indexOf(str, end);
				lineBreakPos[i][1] = str.length();
				end += lineBreakPos[i][1];
			}
			cell.setLineBreakPos(lineBreakPos);
			cell.setStartLine(0);
			cell.setEndLine(lines.size() - 1);
		}
	}

	/**
	 * Gets the text displayed by a cell.
	 */
	private static String getDisplayText(DSCTField cell, JRecord rc) {
		// Text cells show their Text property. Db values use their Format, or the default format
		// of their SQL type when it is empty; an empty or "null" format shows toString. Null
		// values show DisplayNull.
		String str;

		if ((JetRptField) cell.getTemplate() instanceof JetRptCTHdTextField) {
			str = ((JetString) cell.getPropertyByName("Text", rc)).get();
		} else {
			DbValue value = cell.getValue();
			if (value != null && !value.isNull()) {
				String currentFmt = (String) cell.getPropertyByName("Format").getObject();
				if (currentFmt.equals("")) {
					currentFmt = DataTypeUtils.getDefaultFormat(value.getSqlType());
				}

				if (currentFmt != null && !currentFmt.equals("")
						&& !currentFmt.equalsIgnoreCase("null")) {
					DbValueFormat formatter = ReportFormat.getOneFormat(
							value.getSqlType(), currentFmt, cell.getLocale());
					str = formatter != null ? formatter.format(value) : value.toString();
				} else {
					str = value.toString();
				}
			} else {
				str = (String) cell.getPropertyByName("DisplayNull").getObject();
			}
		}
		return str;
	}

	/**
	 * Rebuilds the grid infos of all blocks.
	 */
	private void rebuild() throws JRStopEngineException {
		// Lays every block into its own part, stacked vertically with no page limit; setGridInfos
		// receives the grid infos of the last part.
		int y = 0;
		Vector gridInfos = new Vector<>();

		for (int b = 0; b < blocks.size(); b++) {
			CTBlock block = (CTBlock) blocks.elementAt(b);

			DSCrossTab part = createPart(0, y, block, block.xHdrHeights);
			gridInfos = part.getGridInfos();
			part.setHeight(block.height);

			// regenerate the column header
			for (int p = 0; p < block.xHdrHeights.length; p++) {
				addXHeaderRow(part, gridInfos, block, p, y, Integer.MAX_VALUE);
				y += block.xHdrHeights[p];
			}

			// regenerate the body
			int startRow = block.startRow;
			int endRow = block.endRow;
			for (int r = startRow; r < endRow; r++) {
				int mapped = 0;
				if (useRowMap)
					mapped = rowMap[r];
				if (rowVisible[r]) {
					if (useRowMap && rowCount != 1) {
						addBodyRow(part, gridInfos, block, mapped, y, Integer.MAX_VALUE);
						y += block.rowHeights[mapped];
					} else {
						addBodyRow(part, gridInfos, block, r, y, Integer.MAX_VALUE);
						y += block.rowHeights[r];
					}
				}
			}

			y += blockGap;
		}

		setGridInfos(gridInfos);
	}

	/**
	 * -1 means the component was never split into pages, and getSplittedComponentInPage returns
	 * this object.
	 */
	private int startPageIndex = -1;
	/**
	 * Bottom of the last finished page; finishPage refuses a page that ends at the same place.
	 */
	private int endYOfLastPage = -1;
	private int lastPageHeight = 0;
	private int lastPageY = 0;
	private int lastPageWidth = 0;
	/**
	 * Page on which the repeated header height was last added.
	 */
	private int repeatedHeaderPage = -1;
	private int nextPage = -1;
	private Vector splittedParts = new Vector<>();
	/**
	 * Next column header row to emit; blockSplit moves it as header rows are placed.
	 */
	private int xHeaderPosition;
	/**
	 * Next body row to emit; rowCount means the body is finished.
	 */
	private int yHeaderAndBodyPosition;
	/**
	 * Set by blockSplit when the remaining column header rows do not fit in the page.
	 */
	private boolean orphanHeader = false;

	@Override
	public int getEndYOfLastPage() {
		return endYOfLastPage;
	}

	@Override
	public JRVisiableResult getSplittedComponentInPage(int pageIndex) {
		// Parts are stored from startPageIndex on, so page startPageIndex + 2 maps to the third
		// part.
		return startPageIndex == -1 ? this
				: (JRVisiableResult) splittedParts.elementAt(pageIndex - startPageIndex);
	}

	@Override
	public int split(int startYPos, int leftSpace, boolean linefeed)
			throws UserException {
		// Always 0; splitting goes through blockSplit.
		return 0;
	}

	/**
	 * Adds a row of the x header to a part.
	 */
	private void addXHeaderRow(DSCrossTab part, Vector gridInfos, CTBlock block,
			int row, int top, int bottom) throws JRStopEngineException {
		// Emits header row row of a block into part, where colDepth is the label row. top is
		// relative to the part and bottom is the page limit; the row's grid infos are appended to
		// gridInfos as one vector.
		if (!suppressColumnHeader) {
			int startCol = block.startCol;
			int endCol = block.endCol;
			int[] heights = block.xHdrHeights;
			DSCTField[][] items = block.xHdrFields;
			CTGridInfo[][] itemInfos = block.xHdrInfos;
			DSCTField[][] cornerItems = block.cornerFields;
			CTGridInfo[] cornerInfos = block.cornerInfos;
			DSCTField[] columnField = block.colTitleCells;
			CTGridInfo[] giArray = block.colTitleInfos;
			DSCTField[] rowField = block.rowTitleCells;
			CTGridInfo[] rowInfo = block.rowTitleInfos;

			int py = top + yGap;
			Vector infos = new Vector<>();

			// the empty corner above the row header
			if (!suppressRowHeader
					&& (row == 0 && (!outSideAggTitle || outSideAggTitle && !hasLabels || verticalLayout)
							|| outSideAggTitle && row == colDepth && hasLabels && !verticalLayout)
					&& !hasColTitle && !hasRowTitle) {
				// The empty corner above the row header gets one grid info at the first header
				// row, or at the label row when labels are outside, only when there are no titles.
				CTGridInfo gridInfo = new CTGridInfo();
				if (hasLabels) {
					if (verticalLayout) {
						gridInfo.setRowSpan(colDepth);
						gridInfo.setColSpan(rowDepth + 1);
						gridInfo.bgRect = new Rectangle(0, top, yHeaderWidth, xHeaderHeight);
					} else {
						gridInfo.setRowSpan(colDepth + 1);
						gridInfo.setColSpan(rowDepth);
						gridInfo.bgRect = new Rectangle(0, top, yHeaderWidth,
								xHeaderHeight + heights[colDepth]);
					}
				} else {
					gridInfo.setRowSpan(colDepth);
					gridInfo.setColSpan(rowDepth);
					gridInfo.bgRect = new Rectangle(0, top, yHeaderWidth, xHeaderHeight);
				}

				infos.addElement(gridInfo);
				if (dhtml) {
					gridInfo.yCoord = gridRowIndex;
				}
			}

			// title cells
			if ((hasColTitle || hasRowTitle) && !suppressRowHeader) {
				// In vertical layout the first row carries the row titles and the first column
				// title.
				if (verticalLayout) {
					if (row == 0) {
						int length = rowTitleFields.length;
						int coln = 0;
						if (outSideAggTitle) {
							coln = yHeaderWidths[rowDepth];
						}
						for (int i = 0; i < length; i++) {
							if (rowField[i] != null) {
								if (!buildingColHeader) {
									part.add(rowField[i]);
								}
								rowField[i].setY(top + yGap);
							}

							if (rowInfo[i] != null) {
								infos.addElement(rowInfo[i]);
								if (dhtml) {
									rowInfo[i].yCoord = gridRowIndex;
								}
								if (hasBorder) {
									rowInfo[i].bgRect = new Rectangle(coln, top,
											yHeaderWidths[i], xHeaderHeight);
									coln += yHeaderWidths[i];
								}
							}
						}
						if (columnField.length != 0 && columnField[0] != null) {
							if (!buildingColHeader) {
								part.add(columnField[0]);
							}
							columnField[0].setY(top + yGap);
						}

						if (hasBorder) {
							if (hasLabels && outSideAggTitle) {
								// With outside labels the title grid info goes first with x
								// coordinate 0, and the first row title moves to 1.
								infos.add(0, giArray[0]);
								giArray[0].xCoord = 0;
								if (length != 0) {
									rowInfo[0].xCoord = 1;
								}
							} else {
								infos.addElement(giArray[0]);
							}
							if (dhtml) {
								giArray[0].yCoord = gridRowIndex;
							}
							if (outSideAggTitle) {
								giArray[0].bgRect = new Rectangle(0, top,
										yHeaderWidths[rowDepth], heights[0]);
							} else {
								giArray[0].bgRect = new Rectangle(
										yHeaderWidth - yHeaderWidths[rowDepth], top,
										yHeaderWidths[rowDepth], heights[0]);
							}
						}
					} else {
						if (colTitleFields.length > row && columnField[row] != null
								&& giArray[row - 1] != null) {
							if (!buildingColHeader) {
								part.add(columnField[row]);
							}
							columnField[row].setY(top + yGap);
						}
						if (hasBorder) {
							infos.addElement(giArray[row]);
							if (dhtml) {
								giArray[row].yCoord = gridRowIndex;
							}
							if (outSideAggTitle) {
								giArray[row].bgRect = new Rectangle(0, top,
										yHeaderWidths[rowDepth], heights[row]);
							} else {
								giArray[row].bgRect = new Rectangle(
										yHeaderWidth - yHeaderWidths[rowDepth], top,
										yHeaderWidths[rowDepth], heights[row]);
							}
						}
					}
				} else if (row == colDepth) {
					// In horizontal layout the label row carries the row titles, each above its
					// row header level.
					int length = rowField.length;
					int coln = 0;
					for (int i = 0; i < length; i++) {
						if (rowField[i] != null) {
							if (!buildingColHeader) {
								part.add(rowField[i]);
							}
							rowField[i].setY(top + yGap);
						}

						if (hasBorder) {
							infos.addElement(rowInfo[i]);
							if (dhtml) {
								rowInfo[i].yCoord = gridRowIndex;
							}
							if (i == 0) {
								rowInfo[i].bgRect = new Rectangle(0, top,
										yHeaderWidths[i], heights[colDepth]);
							} else {
								coln += yHeaderWidths[i - 1];
								rowInfo[i].bgRect = new Rectangle(coln, top,
										yHeaderWidths[i], heights[colDepth]);
							}
						}
					}
				} else {
					if (colTitleFields.length > row && columnField[row] != null) {
						if (!buildingColHeader) {
							part.add(columnField[row]);
						}
						columnField[row].setY(top + yGap);
					}
					if (hasBorder) {
						infos.addElement(giArray[row]);
						if (dhtml) {
							giArray[row].yCoord = gridRowIndex;
						}
						giArray[row].bgRect = new Rectangle(0, top, yHeaderWidth, heights[row]);
					}
				}
			}

			for (int j = startCol; j < endCol; j++) {
				if (colVisible[j]) {
					if (row == colDepth) {
						// the aggregate labels
						if (!verticalLayout && hasLabels) {
							// Labels are placed line by line from the row top; minX, the leftmost
							// label, anchors the border rectangle.
							int lineY = py;
							int minX = 0;
							for (int d = 0; d < aggLayout.length; d++) {
								int lineHeight = 0;
								for (int k = 0; k < aggLayout[d].length; k++) {
									if (cornerItems[j][aggLayout[d][k]] != null) {
										DSCTField labelCell = cornerItems[j][aggLayout[d][k]];
										cornerItems[j][aggLayout[d][k]].setY(lineY);
										labelCell.setY(lineY);
										if (minX == 0) {
											minX = labelCell.getX();
										}
										minX = Math.min(minX, labelCell.getX());
										// A label is added only when visible, not suppressed,
										// exported in DHTML output and allowed when there are no
										// records; otherwise its grid info loses its children and
										// draws empty.
										if (!((JetBoolean) labelCell.getPropertyByName("Invisible", record)).get()
												&& !((JetBoolean) labelCell.getPropertyByName("Suppressed", record)).get()
												&& (engine.isDHTML()
														&& (Boolean) labelCell.getPropertyByName("ExportToDHTML", record).getObject()
														|| !engine.isDHTML())
												&& (!((JetBoolean) labelCell.getPropertyByName("SuppressedIfNoRecords", record)).get()
														|| !engine.isNoRecord(crossTabTemplate))) {
											if (!buildingColHeader) {
												part.add(labelCell);
											}
										} else {
											labelCell.getParentGridInfo().getChildren().clear();
										}
										lineHeight = Math.max(lineHeight, labelCell.getHeight());
									}
								}
								lineY += lineHeight;
							}
							if (hasBorder) {
								if (repeatAgg && !tableStyle) {
									CTGridInfo info = cornerInfos[j].duplicate();
									if (cornerItems[j][0] != null) {
										info.bgRect = new Rectangle(minX - xGap, py - yGap,
												cornerItems[j][0].getWidth() + xPadding,
												heights[colDepth]);
										infos.addElement(info);
										if (dhtml) {
											info.yCoord = gridRowIndex;
										}
									}
								} else {
									CTGridInfo info = cornerInfos[j].duplicate();
									info.bgRect = new Rectangle(minX - xGap, py - yGap,
											colWidths[j], heights[colDepth]);
									infos.addElement(info);
									if (dhtml) {
										info.yCoord = gridRowIndex;
									}
								}
							}
						}
					} else {
						DSCTField field = null;
						CTGridInfo info = null;
						// A cell is copied from the block, or a remainder cut at the last page is
						// resumed when it starts at this row.
						if (items[row][j] != null) {
							field = items[row][j].duplicate();
							if (hasBorder) {
								info = itemInfos[row][j].duplicate();
							}
						} else if (pendingFields[j] != null && pendingFields[j].getY() == py) {
							field = pendingFields[j];
							info = pendingInfos[j];
						}

						if (field != null) {
							if (hasBorder) {
								info.setChild(0, field);
							}
							// A cell that fits is added and its pending remainder, if any,
							// cleared.
							if (py + field.getHeight() + yGap <= bottom) {
								field.setY(py);
								if (!((JetBoolean) field.getPropertyByName("Invisible", record)).get()
										&& !((JetBoolean) field.getPropertyByName("Suppressed", record)).get()
										&& (engine.isDHTML()
												&& (Boolean) field.getPropertyByName("ExportToDHTML", record).getObject()
												|| !engine.isDHTML())
										&& (!((JetBoolean) field.getPropertyByName("SuppressedIfNoRecords", record)).get()
												|| !engine.isNoRecord(crossTabTemplate))
										&& (!field.isDBField()
												|| !((JetBoolean) field.getPropertyByName("SuppressedIfNull", record)).get()
												|| field.getValue() != null && !field.getValue().isNull())) {
									if (!buildingColHeader) {
										part.add(field);
									}
								} else {
									field.getParentGridInfo().getChildren().clear();
								}
								pendingFields[j] = null;
								if (hasBorder) {
									info.bgRect = new Rectangle(field.getX() - xGap,
											field.getY() - yGap, field.getWidth() + xPadding,
											alignToGrid(field.getHeight() + yPadding, resolution));
									infos.addElement(info);
									if (dhtml) {
										info.yCoord = gridRowIndex;
									}
									// The first header cell's grid info moves to x coordinate 1
									// when it would be at 0.
									if (row == 0 && info.xCoord == 0 && j == 0) {
										info.xCoord = 1;
									}
									pendingInfos[j] = null;
								}
							} else {
								// the cell does not fit: show the fitting part and keep the rest
								int inHeight = 0;
								// The fitting part sums the levels that fit: from level 0 with
								// heights of 400 each and a limit of 1000, 800 fits, so the copy
								// is 800 minus padding and the rest moves down by 800.
								for (int i = row; i < colDepth && top + inHeight + heights[i] <= bottom; i++) {
									inHeight += heights[i];
								}
								DSCTField cp = field.duplicate();
								cp.setY(py);
								cp.setHeight(inHeight - yPadding);
								if (!((JetBoolean) cp.getPropertyByName("Invisible", record)).get()
										&& !((JetBoolean) cp.getPropertyByName("Suppressed", record)).get()
										&& (engine.isDHTML()
												&& (Boolean) cp.getPropertyByName("ExportToDHTML", record).getObject()
												|| !engine.isDHTML())
										&& (!((JetBoolean) cp.getPropertyByName("SuppressedIfNoRecords", record)).get()
												|| !engine.isNoRecord(crossTabTemplate))
										&& (!cp.isDBField()
												|| !((JetBoolean) cp.getPropertyByName("SuppressedIfNull", record)).get()
												|| cp.getValue() != null && !cp.getValue().isNull())) {
									if (!buildingColHeader) {
										part.add(cp);
									}
								} else {
									cp.getParentGridInfo().getChildren().clear();
								}
								field.setY(py + inHeight);
								field.setHeight(field.getHeight() - inHeight);
								// The remainder is resumed in a later call whose row top equals
								// its new y.
								pendingFields[j] = field;
								if (hasBorder) {
									CTGridInfo cpInfo = info.duplicate();
									cpInfo.bgRect = new Rectangle(cp.getX() - xGap,
											cp.getY() - yGap, cp.getWidth() + xPadding,
											alignToGrid(cp.getHeight() + yPadding, resolution));
									infos.addElement(cpInfo);
									if (dhtml) {
										cpInfo.yCoord = gridRowIndex;
									}
									pendingInfos[j] = info;
								}
							}
						}
					}
				}
			}

			gridInfos.addElement(infos);
		}
	}

	/**
	 * Adds a body row with its row header to a part.
	 */
	private void addBodyRow(DSCrossTab part, Vector gridInfos, CTBlock block,
			int row, int top, int bottom) throws JRStopEngineException {
		int startCol = block.startCol;
		int endCol = block.endCol;
		Vector infos = new Vector<>();
		int[] rowHeights = block.rowHeights;
		DSCTField[][] items = block.yHdrFields;
		DSCTField[][][] bodyItems = block.bodyFields;
		CTGridInfo[][] itemInfos = block.yHdrInfos;
		CTGridInfo[][] bodyInfos = block.bodyInfos;
		DSCTField[][] cornerItems = block.cornerFields;
		CTGridInfo[] cornerInfos = block.cornerInfos;
		int py = top + yGap;

		// row header
		if (!suppressRowHeader) {
			for (int j = 0; j < rowDepth; j++) {
				if (items[row][j] != null) {
					// A header cell taller than the space left is cut: the fitting part is shown
					// and the rest moved down to the first row that does not fit.
					if (alignToGrid(py + items[row][j].getHeight() + yGap, resolution) > bottom) {
						// the cell does not fit: show the fitting part and keep the rest
						int spanRows = 0;
						int height = 0;
						int i;
						// Counts the visible rows that fit; i stops at the first one that does
						// not.
						for (i = row; i < rowCount; i++) {
							if (rowVisible[i]) {
								if (top + height + rowHeights[i] > bottom) {
									break;
								}
								spanRows++;
								height += rowHeights[i];
							}
						}
						DSCTField cellItem = items[row][j].duplicate();
						cellItem.setY(py);
						// When no row fits, the copy takes its own row's height.
						if (height == 0) {
							height = rowHeights[row];
						}
						cellItem.setHeight(alignToGrid(height - yPadding, resolution));
						if (!((JetBoolean) cellItem.getPropertyByName("Invisible", record)).get()
								&& !((JetBoolean) cellItem.getPropertyByName("Suppressed", record)).get()
								&& (engine.isDHTML()
										&& (Boolean) cellItem.getPropertyByName("ExportToDHTML", record).getObject()
										|| !engine.isDHTML())
								&& (!((JetBoolean) cellItem.getPropertyByName("SuppressedIfNoRecords", record)).get()
										|| !engine.isNoRecord(crossTabTemplate))
								&& (!cellItem.isDBField()
										|| !((JetBoolean) cellItem.getPropertyByName("SuppressedIfNull", record)).get()
										|| cellItem.getValue() != null && !cellItem.getValue().isNull())) {
							part.add(cellItem);
						} else {
							cellItem.getParentGridInfo().getChildren().clear();
						}
						items[i][j] = items[row][j];
						items[i][j].setY(py + height);
						items[i][j].setHeight(items[i][j].getHeight() - height);
						if (hasBorder) {
							CTGridInfo info = itemInfos[row][j].duplicate();
							if (itemInfos[row + spanRows].length > 1
									&& itemInfos[row + spanRows][1] != null) {
								itemInfos[row + spanRows][1].xCoord = 1;
							}
							// The row span is split too: a span of 5 with 3 rows fitting leaves 2
							// on the remainder and gives 3 to the copy.
							if (!tableStyle && spanRows > 0 && spanRows < info.getRowSpan()) {
								itemInfos[row][j].setRowSpan(itemInfos[row][j].getRowSpan() - spanRows);
								info.setRowSpan(spanRows);
							}
							info.bgRect = new Rectangle(cellItem.getX() - xGap,
									cellItem.getY() - yGap, cellItem.getWidth() + xPadding,
									alignToGrid(cellItem.getHeight() + yPadding, resolution));
							Vector children = new Vector<>(1);
							children.addElement(cellItem);
							info.setChildList(children);
							cellItem.setParentGridInfo(info);
							infos.addElement(info);
							if (dhtml) {
								info.yCoord = gridRowIndex;
							}
							itemInfos[i][j] = itemInfos[row][j];
						}
						continue;
					}
					DSCTField cellItem = items[row][j];
					cellItem.setY(py);
					if (!((JetBoolean) cellItem.getPropertyByName("Invisible", record)).get()
							&& !((JetBoolean) cellItem.getPropertyByName("Suppressed", record)).get()
							&& (engine.isDHTML()
									&& (Boolean) cellItem.getPropertyByName("ExportToDHTML", record).getObject()
									|| !engine.isDHTML())
							&& (!((JetBoolean) cellItem.getPropertyByName("SuppressedIfNoRecords", record)).get()
									|| !engine.isNoRecord(crossTabTemplate))
							&& (!cellItem.isDBField()
									|| !((JetBoolean) cellItem.getPropertyByName("SuppressedIfNull", record)).get()
									|| cellItem.getValue() != null && !cellItem.getValue().isNull())) {
						part.add(cellItem);
					} else {
						cellItem.getParentGridInfo().getChildren().clear();
					}
					if (hasBorder) {
						CTGridInfo info = itemInfos[row][j];
						info.bgRect = new Rectangle(cellItem.getX() - xGap,
								cellItem.getY() - yGap, cellItem.getWidth() + xPadding,
								alignToGrid(cellItem.getHeight() + yPadding, resolution));
						cellItem.setParentGridInfo(info);
						infos.addElement(info);
						if (dhtml) {
							info.yCoord = gridRowIndex;
						}
					}
				}
			}
		}

		// body
		Vector labelChildren = new Vector<>();
		// Each line starts at its template height and grows to its tallest cell; py moves down by
		// that height.
		for (int l = 0; l < aggLayout.length; l++) {
			int line = aggRowHeights[row][l];
			for (int k = startCol; k < endCol; k++) {
				if (colVisible[k]) {
					for (int m = 0; m < aggLayout[l].length; m++) {
						DSCTField cellItem = bodyItems[row][k][aggLayout[l][m]];
						if (cellItem != null) {
							cellItem.setY(py);
							// Body cells are filtered on suppression, DHTML export, no records and
							// suppress-if-null; a hidden cell is removed from its grid info alone
							// so the other aggregates stay.
							if (!((JetBoolean) cellItem.getPropertyByName("Suppressed", record)).get()
									&& (engine.isDHTML()
											&& (Boolean) cellItem.getPropertyByName("ExportToDHTML", record).getObject()
											|| !engine.isDHTML())
									&& (!((JetBoolean) cellItem.getPropertyByName("SuppressedIfNoRecords", record)).get()
											|| !engine.isNoRecord(crossTabTemplate))
									&& (cellItem.getValue() != null && !cellItem.getValue().isNull()
											|| !((JetBoolean) cellItem.getPropertyByName("SuppressedIfNull", record)).get())) {
								part.add(cellItem);
							} else {
								cellItem.getParentGridInfo().getChildren().remove(cellItem);
							}
							line = Math.max(line, cellItem.getHeight());
						}
					}
				}
			}

			// vertical aggregate labels
			if (!suppressRowHeader && verticalLayout && hasLabels) {
				for (int m = 0; m < aggLayout[l].length; m++) {
					DSCTField cellItem = cornerItems[row][aggLayout[l][m]];
					if (cellItem != null) {
						labelChildren.add(cellItem);
						// A repeated label taller than the page is cut like header cells, and the
						// rest is stored at the first row that does not fit.
						if (repeatAgg && cellItem.getHeight() > bottom - top && !tableStyle) {
							DSCTField dupCell = cellItem.duplicate();
							dupCell.setY(py);
							int h = 0;
							int count = 0;
							for (int i = row; i < rowCount && top + h + rowHeights[i] <= bottom; i++) {
								h += rowHeights[i];
								count++;
							}
							dupCell.setHeight(h - yPadding);
							cornerItems[row + count][aggLayout[l][m]] = cellItem.duplicate();
							cornerItems[row + count][aggLayout[l][m]].setHeight(cellItem.getHeight() - h);
							cornerItems[row][aggLayout[l][m]] = dupCell;
						}
						cellItem.setY(py);
						if (!((JetBoolean) cellItem.getPropertyByName("Invisible", record)).get()
								&& !((JetBoolean) cellItem.getPropertyByName("Suppressed", record)).get()
								&& (engine.isDHTML()
										&& (Boolean) cellItem.getPropertyByName("ExportToDHTML", record).getObject()
										|| !engine.isDHTML())
								&& (!((JetBoolean) cellItem.getPropertyByName("SuppressedIfNoRecords", record)).get()
										|| !engine.isNoRecord(crossTabTemplate))) {
							part.add(cellItem);
						} else {
							cellItem.getParentGridInfo().getChildren().remove(cellItem);
						}
					}
				}
				// The label grid info is set once per row, on the first line, and covers all
				// labels of the row.
				if (hasBorder && l == 0) {
					CTGridInfo info = cornerInfos[row];
					info.setChildList(labelChildren);
					int first = 0;
					// Skips lines whose first position has no label.
					if (!outSideAggTitle || !verticalLayout) {
						while (first < aggLayout.length
								&& cornerItems[row][aggLayout[first][0]] == null) {
							first++;
						}
					}
					if (!outSideAggTitle && !repeatAgg || tableStyle) {
						info.bgRect = new Rectangle(cornerItems[row][aggLayout[first][0]].getX() - xGap,
								top, yHeaderWidths[rowDepth], rowHeights[row]);
						if (outSideAggTitle) {
							infos.add(0, info);
							info.xCoord = 0;
						} else {
							infos.addElement(info);
						}
						if (dhtml) {
							info.yCoord = gridRowIndex;
						}
					} else if (cornerItems[row][0] != null) {
						if (outSideAggTitle && !repeatAgg) {
							info.bgRect = new Rectangle(cornerItems[row][aggLayout[first][0]].getX() - xGap,
									top, yHeaderWidths[rowDepth], rowHeights[row]);
						} else {
							info.bgRect = new Rectangle(cornerItems[row][aggLayout[first][0]].getX() - xGap,
									top, yHeaderWidths[rowDepth],
									alignToGrid(cornerItems[row][0].getHeight() + yPadding, resolution));
						}
						if (outSideAggTitle) {
							infos.add(0, info);
							info.xCoord = 0;
						} else {
							infos.addElement(info);
						}
						if (dhtml) {
							info.yCoord = gridRowIndex;
						}
					}
				}
			}
			py += line;
		}

		// Body grid infos cover the full column and row.
		int x = suppressRowHeader ? xGap : yHeaderWidth;
		for (int j = startCol; j < endCol; j++) {
			if (colVisible[j]) {
				if (hasBorder) {
					CTGridInfo info = bodyInfos[row][j];
					info.bgRect = new Rectangle(x, top, colWidths[j], rowHeights[row]);
					infos.addElement(info);
					if (dhtml) {
						info.yCoord = gridRowIndex;
					}
				}
				x += colWidths[j];
			}
		}

		gridInfos.addElement(infos);

		// Emitting the last row marks the body finished.
		if (row == rowCount - 1) {
			yHeaderAndBodyPosition = rowCount;
		}
	}

	/**
	 * Finishes a page.
	 */
	private void finishPage(DSCrossTab part, CTBlock block, int page,
			int pageHeight, int pageY, int pageWidth, int endY,
			boolean finished) throws UserException {
		// A page that ends where the last one ended made no progress, so a UserException with the
		// page number is thrown rather than emitting it again.
		if (!finished) {
			if (endY == endYOfLastPage) {
				throw new UserException(300009, new Object[] { new Integer(page) }, null);
			}
			part.setHeight(endY - endYOfLastPage + 1);
			lastPageHeight = pageHeight;
			lastPageY = pageY;
			lastPageWidth = pageWidth;
			endYOfLastPage = endY;
			if (repeatedHeaderPage == page) {
				nextPage = page + 1;
			}
		}
	}

	/**
	 * Adds the height of a repeated column header to this component.
	 */
	private void addRepeatedHeaderHeight(CTBlock block, int page, int row) {
		// The header height is added once per page, only after the first visible row and only when
		// a visible row remains in the block.
		if (repeatRowHeader && repeatedHeaderPage != page && row > firstVisibleRow) {
			boolean hasVisibleRow = false;
			int endRow = block.endRow;
			for (int i = row; i < endRow; i++) {
				if (rowVisible[i]) {
					hasVisibleRow = true;
					break;
				}
			}
			if (hasVisibleRow) {
				int total = 0;
				for (int i = 0; i < block.xHdrHeights.length; i++) {
					total += block.xHdrHeights[i];
				}
				setHeight(getHeight() + total);
				repeatedHeaderPage = page;
			}
		}
	}

	@Override
	public Object clone() {
		return dup(new JDSCrossTab());
	}

	/**
	 * Clones the properties of this object to another.
	 * 
	 * @param tab
	 *            the object the properties are cloned to
	 * @return the cloned object
	 */
	public JDSCrossTab dup(JDSCrossTab tab) {
		// Arrays and helpers are shared by reference, and the block and part vectors are shallow
		// copies; fields not assigned here, such as the title fields or aggSpanPositions, keep the
		// new object's defaults.
		super.dup(tab);

		tab.engine = engine;
		tab.crossTabTemplate = crossTabTemplate;
		tab.crossTab = crossTab;
		tab.crossTabDef = crossTabDef;
		tab.record = record;
		tab.useableWidth = useableWidth;
		tab.xHeaderCells = xHeaderCells;
		tab.yHeaderCells = yHeaderCells;
		tab.bodyGroups = bodyGroups;
		tab.xHeaderFields = xHeaderFields;
		tab.yHeaderFields = yHeaderFields;
		tab.aggFields = aggFields;
		tab.labelFields = labelFields;
		tab.aggSpecValues = aggSpecValues;
		tab.rowLineHeights = rowLineHeights;
		tab.hasLabels = hasLabels;
		tab.xGap = xGap;
		tab.yGap = yGap;
		tab.xPadding = xPadding;
		tab.yPadding = yPadding;
		tab.colDepth = colDepth;
		tab.rowDepth = rowDepth;
		tab.aggDefCount = aggDefCount;
		tab.colCount = colCount;
		tab.rowCount = rowCount;
		tab.xHeaderHeights = xHeaderHeights;
		tab.aggRowHeights = aggRowHeights;
		tab.yHeaderWidths = yHeaderWidths;
		tab.yHeaderWidth = yHeaderWidth;
		tab.colWidths = colWidths;
		tab.aggColWidths = aggColWidths;
		tab.aggLayout = aggLayout;
		tab.colVisible = colVisible;
		tab.rowVisible = rowVisible;
		tab.firstVisibleRow = firstVisibleRow;
		tab.rowTotalOnTop = rowTotalOnTop;
		tab.columnTotalOnLeft = columnTotalOnLeft;
		tab.suppressColumnHeader = suppressColumnHeader;
		tab.suppressRowHeader = suppressRowHeader;
		tab.repeatRowHeader = repeatRowHeader;
		tab.avoidOrphanHeader = avoidOrphanHeader;
		tab.blocks = (Vector) blocks.clone();
		tab.splittedParts = (Vector) splittedParts.clone();
		tab.verticalLayout = verticalLayout;
		tab.hasLabels = hasLabels;
		return tab;
	}

	private void release() {
		// Called after a failed build; it drops every layout reference.
		removeAll();

		engine = null;
		crossTabTemplate = null;
		crossTab = null;
		crossTabDef = null;
		record = null;
		xHeaderCells = null;
		yHeaderCells = null;
		bodyGroups = null;
		xHeaderFields = null;
		yHeaderFields = null;
		aggFields = null;
		labelFields = null;
		aggSpecValues = null;

		rowLineHeights.clear();
		rowLineHeights = null;

		xHeaderHeights = null;
		aggRowHeights = null;
		yHeaderWidths = null;
		colWidths = null;
		aggColWidths = null;
		aggLayout = null;
		colVisible = null;
		rowVisible = null;

		blocks.removeAllElements();
		splittedParts.removeAllElements();

		lastXHeaderFields = null;
		lastXHeaderInfos = null;
		pendingFields = null;
		pendingInfos = null;
	}

	/**
	 * Puts the repeated aggregate fields of the given index in place.
	 */
	private void applyAggValues(int index) {
		// Each repeated field with this index replaces slot 0 at its depths; depths with no match
		// keep the previous aggregate's field.
		int size = repeatAggFields.size();
		if (size != 0) {
			for (int i = 0; i < size; i++) {
				JetRptCTAggField agg = (JetRptCTAggField) repeatAggFields.get(i);
				if (agg.index.get() == index) {
					aggFields[agg.xdepth.get()][agg.ydepth.get()][0] = agg;
				}
			}
		}
	}

	/**
	 * Puts the repeated label fields of the given index in place.
	 */
	private void applyLabelFields(int index) {
		// Each repeated label with this index replaces slot 0 at its depth; other depths keep the
		// previous label.
		int size = repeatLabelFields.size();
		if (size != 0) {
			for (int i = 0; i < size; i++) {
				JetRptCTHdLabelField label = (JetRptCTHdLabelField) repeatLabelFields.get(i);
				if (label.index.get() == index) {
					int depth = label.depth.get();
					labelFields[depth][0] = label;
				}
			}
		}
	}

	/**
	 * Counts only the first aggregate width of each column plus padding, and does not apply the
	 * header AutoFit widening.
	 */
	private void recomputeColWidths() {
		aggColWidths = computeAggWidths(columnTotalOnLeft);
		colWidths = new int[aggColWidths.length];

		for (int i = 0; i < aggColWidths.length; i++) {
			colWidths[i] += aggColWidths[i][0];
			colWidths[i] += xPadding;
		}
	}

	/**
	 * Also the way to lift the unlimited width computeColumnRange sets when a single column does
	 * not fit.
	 */
	public void setUseableWidth(int width) {
		this.useableWidth = width;
	}

	/**
	 * Page height used by blockSplit, by layoutRows' overflow check and as the header limit in
	 * createPart.
	 */
	public void setUseableHeight(int height) {
		this.useableHeight = height;
	}

	public Vector getSplittedParts() {
		return splittedParts;
	}

	public boolean isChangedBlock() {
		return changedBlock;
	}

	public int getColPositionOfBlock() {
		return colPositionOfBlock;
	}

	public void setColPositionOfBlock(int colIndex) {
		this.colPositionOfBlock = colIndex;
	}

	/**
	 * Number of body columns.
	 */
	public int getExpCol() {
		return colCount;
	}

	/**
	 * Number of body rows.
	 */
	public int getExpRow() {
		return rowCount;
	}

	public int getYHeaderAndBodyPosition() {
		return yHeaderAndBodyPosition;
	}

	public void setYHeaderAndBodyPosition(int length) {
		this.yHeaderAndBodyPosition = length;
	}

	public int getXHeaderPosition() {
		return xHeaderPosition;
	}

	public void setXHeaderPosition(int row) {
		this.xHeaderPosition = row;
	}

	public void setDhtml(boolean html) {
		dhtml = html;
	}

	public void setNavigatorColNum(int num) {
		this.navigatorColNum = num;
	}

	public void setNavigatorRowNum(int num) {
		this.navigatorRowNum = num;
	}

	/**
	 * In logic mode prepareRecord builds no blocks, and computeColumnRange and blockSplit follow
	 * the navigator counts.
	 */
	public void setLogicMode(boolean pbPaging) {
		this.logicMode = pbPaging;
	}

	public int blockSplit(int startXPos, int startYPos, int leftSpace,
			boolean bPaging) throws JRStopEngineException {
		// Lays out one page from the first block: it emits the remaining header rows, then body
		// rows until the space runs out, saving its progress in xHeaderPosition and
		// yHeaderAndBodyPosition for the next call. It returns the part height, or 0 with no block
		// or an avoided orphan header.
		orphanHeader = false;

		// In logic mode lastRow caps the page: at position 10 with 20 rows per page and 25 rows,
		// lastRow is 24.
		int lastRow = 0;
		if (logicMode) {
			if (yHeaderAndBodyPosition + navigatorRowNum > rowCount - 1)
				lastRow = rowCount - 1;
			else
				lastRow = yHeaderAndBodyPosition + navigatorRowNum - 1;
		}

		int splitState = 0;
		gridRowIndex = 0;
		int space = useableHeight;

		// Header rows to emit, including the label row in horizontal layout with labels.
		int expHigh;
		if (verticalLayout) {
			expHigh = colDepth;
		} else if (hasLabels) {
			expHigh = colDepth + 1;
		} else {
			expHigh = colDepth;
		}

		DSCrossTab part = null;

		if (logicMode && space + startYPos < 0) {
			space -= startYPos;
		}

		if (blocks.size() != 0) {
			int py = startYPos;
			CTBlock block = (CTBlock) blocks.get(0);
			int[] panel = block.xHdrHeights;
			DSCTField[][] items = block.yHdrFields;
			part = createPart(startXPos, startYPos, block, panel);
			// The part height starts as the block height less the space already used, or the full
			// space when they are equal.
			int partHeight = block.height - leftSpace;
			if (block.height == leftSpace) {
				partHeight = leftSpace;
			}
			part.setHeight(partHeight);
			Vector gridInfos = part.getGridInfos();
			int[] rowHeights = block.rowHeights;

			// check whether the column header fits
			int cln = py;
			int length = panel.length;
			for (int m = xHeaderPosition; m < length; m++) {
				cln += panel[m];
				if (cln >= space + startYPos) {
					orphanHeader = true;
					break;
				}
			}

			if (avoidOrphanHeader && orphanHeader)
				return 0;

			// Header rows are emitted only before any body row, or in logic mode, and only when
			// the next header row fits.
			if ((yHeaderAndBodyPosition == 0 || logicMode) && xHeaderPosition < expHigh
					&& py + panel[xHeaderPosition] <= space + startYPos) {
				// With outside labels the label row is emitted first.
				if (!verticalLayout && outSideAggTitle) {
					addXHeaderRow(part, gridInfos, block, expHigh - 1, py - startYPos,
							startYPos + space);
					py += panel[expHigh - 1];
				}
				for (int j = xHeaderPosition; j < expHigh; j++) {
					// When the page fills, the header resumes one row earlier on the next call.
					if (py >= space + startYPos && space + startYPos > 0) {
						part.setHeight(partHeight);
						py = startYPos;
						xHeaderPosition = j - 1;
						break;
					}
					if (!verticalLayout && j == expHigh - 1 && outSideAggTitle)
						break;
					addXHeaderRow(part, gridInfos, block, j, py - startYPos,
							startYPos + space > 0 ? startYPos + space : space);
					gridRowIndex++;
					partHeight += panel[j];
					py += panel[j];
				}
			}

			if (splitState == 0) {
				// rowY is the top of the current row; py moves by the first header cell's height
				// to test the fit.
				int rowY = py;
				// In logic mode the space becomes exactly the rows up to lastRow.
				if (logicMode) {
					space = rowY - startYPos;
					for (int j = yHeaderAndBodyPosition; j <= lastRow; j++)
						space += rowHeights[j];
				}
				boolean repeatHeader = false;
				// At a page top with repeated headers, the header's height is reserved below.
				if (py == startYPos && repeatRowHeader) {
					repeatHeader = true;
				}
				int end = 0;
				boolean atBound = false;
				for (int j = yHeaderAndBodyPosition; j < rowCount; j++) {
					if (rowVisible[j]) {
						if (items[j][0] != null) {
							py += items[j][0].getHeight() + yPadding;
						} else if (suppressRowHeader) {
							py += rowHeights[j];
						}

						int limit = space;
						if (repeatHeader)
							limit -= xHeaderHeight;
						if (py <= limit + startYPos && !atBound) {
							if (py == limit + startYPos && !logicMode) {
								atBound = true;
							}
						} else {
							// A row that crosses the page bottom ends the page, and the next call
							// starts at it; at row 0 the header counts as done.
							if (rowY + rowHeights[j] >= space + startYPos
									&& space != Integer.MAX_VALUE) {
								part.setHeight(rowY - startYPos);
								yHeaderAndBodyPosition = j;
								if (j == 0) {
									xHeaderPosition = expHigh;
								}
								break;
							}

							// Otherwise the rows fitting from j - 1 are summed to find end, the
							// last row of this page, and the part height is trimmed to them.
							if (j > 1 || j == 0) {
								int used = rowY - startYPos;
								int m;
								for (m = j - 1; m < rowCount; m++) {
									if (used > limit) {
										end = m - 1;
										if (m > 1) {
											m--;
										}
										break;
									}
									if (m != j - 1) {
										used += rowHeights[m];
									}
									if (m == rowCount - 1) {
										break;
									}
								}

								if (m == 0) {
									m++;
									part.setHeight(used - rowHeights[m - 1]);
								} else {
									part.setHeight(used - rowHeights[m]);
								}
							}

							yHeaderAndBodyPosition = end;
							py = startYPos;
						}

						// repeat the column header on the new page
						if (repeatRowHeader && rowY == startYPos) {
							int savedPy = py;
							int headerY = startYPos;
							if (!verticalLayout && outSideAggTitle) {
								addXHeaderRow(part, gridInfos, block, expHigh - 1,
										headerY - startYPos, startYPos + space);
								headerY += panel[expHigh - 1];
							}

							// The label row is skipped here when it was already emitted first for
							// outside labels.
							for (int m = 0; m < expHigh
									&& (verticalLayout || m != expHigh - 1 || !outSideAggTitle); m++) {
								addXHeaderRow(part, gridInfos, block, m, headerY - startYPos,
										startYPos + space);
								gridRowIndex++;
								headerY += panel[m];
							}

							repeatHeader = false;
							part.setHeight(part.getHeight() + headerY - rowY);
							rowY = headerY;
							py = headerY + savedPy;
							if (end != 0 && j <= end) {
								if (j == end)
									break;
								addBodyRow(part, gridInfos, block, j, rowY - startYPos, space);
								gridRowIndex++;
							} else {
								addBodyRow(part, gridInfos, block, j, rowY - startYPos, space);
								gridRowIndex++;
							}
						} else if (end != 0 && j <= end) {
							if (j == end) {
								yHeaderAndBodyPosition = end;
								break;
							}
							addBodyRow(part, gridInfos, block, j, rowY - startYPos, space);
							gridRowIndex++;
						} else {
							addBodyRow(part, gridInfos, block, j, rowY - startYPos, space);
							gridRowIndex++;
						}

						rowY += rowHeights[j];
						// In logic mode the page stops at lastRow.
						if (logicMode && j == lastRow) {
							part.setHeight(rowY - startYPos);
							break;
						}
					} else if (j == rowCount - 1) {
						yHeaderAndBodyPosition = rowCount;
					} else {
						yHeaderAndBodyPosition = j;
					}
				}
			}
		}

		if (part != null) {
			return part.getHeight();
		}
		return 0;
	}

	/**
	 * Creates a part of this crosstab with its column header.
	 */
	private DSCrossTab createPart(int x, int y, CTBlock block, int[] heights)
			throws JRStopEngineException {
		// Parts come from the engine's recycler with this component's template and gaps; each new
		// part is added to splittedParts.
		DSCrossTab part = (DSCrossTab) engine.getRecycler().recycleADSObject(getObjectType());
		part.setTemplate(getTemplate());
		part.setTemplateIndex((short) ((JRObjectTemplate) getTemplate()).getTemplateIndex());
		part.setX(x);
		part.setY(y);

		// Unless bPrep is set, a forced width below the usable width is dropped and the block
		// width used.
		if (!bPrep && useableWidth > forcedWidth) {
			forcedWidth = -1;
		}

		if (forcedWidth != -1) {
			part.setWidth(forcedWidth);
		} else {
			part.setWidth(block.width);
		}
		part.setXGap(xGap);
		part.setYGap(yGap);
		part.setBlockGap(blockGap);
		part.setStartYPos(0);

		part.setGridInfos(new Vector<>());
		splittedParts.addElement(part);

		part.setRowDepth(rowDepth);
		part.setColHeaderVector(new Vector<>());
		// While set, addXHeaderRow collects the header's grid infos into the column header vector
		// without adding cells to the part; the label row is not included.
		buildingColHeader = true;
		int top = y;
		for (int i = 0; i < colDepth; i++) {
			addXHeaderRow(part, part.getColHeaderVector(), block, i, top, useableHeight);
			top += heights[i];
		}
		buildingColHeader = false;

		return part;
	}

	/**
	 * Registers the value displayed by a text field.
	 */
	private void registerLabelValue(JetRptCTHdTextField field) {
		// A bound Text reads its value from the record column named by the text in upper case;
		// otherwise a new DbChar sized to the text holds it. The record must be set first.
		Propertiable property = field.getPropertyByName("Text");
		DbChar value;
		if (property.isChangeByOther()) {
			value = (DbChar) record.getCell(((String) property.getObject()).toUpperCase());
		} else {
			String text = (String) property.getObject();
			DbColDesc desc = new DbColDesc(null, 12, text.length(), 0, 0);
			value = new DbChar(desc);
			value.set(text);
		}
		labelValues.put(field, value);
	}

	/**
	 * One horizontal slice of the crosstab: a column range with all rows. Its arrays are sized to
	 * the whole crosstab and indexed by absolute column and row.
	 */
	private class CTBlock {
		/** First body column */
		int startCol;

		/** End of the body columns */
		int endCol;

		/** First body row */
		int startRow;

		/** End of the body rows */
		int endRow;

		/** Heights of the x header rows */
		int[] xHdrHeights;

		/** Heights of the body rows */
		int[] rowHeights;

		/** Block width */
		int width;

		/** Block height */
		int height;

		/**
		 * Column header cells by level and column.
		 */
		DSCTField[][] xHdrFields;
		/**
		 * Row header cells by row and level.
		 */
		DSCTField[][] yHdrFields;
		/**
		 * Body cells by row, column and aggregate.
		 */
		DSCTField[][][] bodyFields;
		/**
		 * Aggregate labels by column in horizontal layout, or by row in vertical layout, then by
		 * aggregate.
		 */
		DSCTField[][] cornerFields;
		/**
		 * Column title cells by column header level.
		 */
		DSCTField[] colTitleCells;
		/**
		 * Row title cells by row header level.
		 */
		DSCTField[] rowTitleCells;

		/**
		 * Grid info arrays, allocated only when the block is built with a grid.
		 */
		CTGridInfo[][] xHdrInfos;
		CTGridInfo[][] yHdrInfos;
		CTGridInfo[][] bodyInfos;
		CTGridInfo[] cornerInfos;
		CTGridInfo[] colTitleInfos;
		CTGridInfo[] rowTitleInfos;

		CTBlock(int xHeadNum, int yHeadNum, int colNum, int rowNum,
				int aggregates, int startCol, int endCol, int startRow,
				int endRow, boolean withGrid) {
			this.startCol = startCol;
			this.endCol = endCol;
			this.startRow = startRow;
			this.endRow = endRow;

			// Horizontal layout keeps one extra height for the label row.
			xHdrHeights = new int[!JDSCrossTab.this.verticalLayout ? xHeadNum + 1 : xHeadNum];
			rowHeights = new int[rowNum];

			xHdrFields = new DSCTField[xHeadNum][colNum];
			yHdrFields = new DSCTField[rowNum][yHeadNum];
			bodyFields = new DSCTField[rowNum][colNum][aggregates];
			cornerFields = new DSCTField[JDSCrossTab.this.verticalLayout ? rowNum : colNum][aggregates];

			colTitleCells = new DSCTField[xHeadNum];
			rowTitleCells = new DSCTField[yHeadNum];
			if (withGrid) {
				xHdrInfos = new CTGridInfo[xHeadNum][colNum];
				yHdrInfos = new CTGridInfo[rowNum][yHeadNum];
				bodyInfos = new CTGridInfo[rowNum][colNum];
				cornerInfos = new CTGridInfo[JDSCrossTab.this.verticalLayout ? rowNum : colNum];
				colTitleInfos = new CTGridInfo[xHeadNum];
				rowTitleInfos = new CTGridInfo[yHeadNum];
			}
		}

		/**
		 * Calculate the block width and height
		 */
		private void computeSize() {
			// Width is the row header, unless suppressed, plus the visible columns; height is the
			// header rows plus the visible rows.
			width = 0;
			height = 0;

			// row header width
			if (!JDSCrossTab.this.suppressRowHeader) {
				width = JDSCrossTab.this.yHeaderWidth;
			}

			// body width
			for (int i = startCol; i < endCol; i++) {
				width += JDSCrossTab.this.colVisible[i] ? JDSCrossTab.this.colWidths[i] : 0;
			}

			// x header height
			int headerRows = !JDSCrossTab.this.verticalLayout && JDSCrossTab.this.hasLabels
					? JDSCrossTab.this.colDepth + 1
					: JDSCrossTab.this.colDepth;
			for (int i = 0; i < headerRows; i++) {
				height += xHdrHeights[i];
			}

			// body height
			for (int i = startRow; i < endRow; i++) {
				height += JDSCrossTab.this.rowVisible[i] ? rowHeights[i] : 0;
			}
		}
	}

	public int getBGap() {
		return blockGap;
	}

	public boolean isOrphanHeader() {
		return orphanHeader;
	}

	public boolean isRepeatRowHeader() {
		return repeatRowHeader;
	}

	/**
	 * Column header height of the last built block.
	 */
	public int getXhdHeight() {
		return xHeaderHeight;
	}

	public boolean isNeedNewSpace() {
		return needNewSpace;
	}

	/**
	 * Asks the next build to fit a fresh page; layoutRows clears it when the layout fits.
	 */
	public void setNeedNewSpace(boolean needNewSpace) {
		this.needNewSpace = needNewSpace;
	}

	public void setEmpty(boolean flag) {
		this.empty = flag;
	}

	/**
	 * Rounds the value up to the grid step of the given resolution.
	 */
	private int alignToGrid(int value, int resolution) {
		// Rounds up to a multiple of 5760 / resolution: at 96 the step is 60, so 130 becomes 180
		// and 120 stays. The resolution must lie between 1 and 5760, or the step division fails.
		int factor = 5760 / resolution;

		if (value % factor == 0) {
			return value;
		}
		return value + (factor - value % factor);
	}

	/**
	 * Runs the formulas of a header field.
	 */
	private void applyHeaderFormulas(CTHdrCell cell, DSCTField field, JetRptCTDBField dbField) {
		// Each formula of the field gets a fresh value of its column type; it runs with the header
		// cell as context, its result is read back through dataAdapter by name, and all results
		// are set on the cell.
		if (formulaQueue != null) {
			Hashtable values = null;
			Vector formulas = (Vector) formulaQueue.get(dbField);
			if (formulas != null) {
				int size = formulas.size();
				if (size > 0) {
					if (javaFormula == null) {
						javaFormula = engine.getJavaFormula(crossTabTemplate);
					}
					javaFormula.setRecord(dataAdapter);

					for (int i = 0; i < size; i++) {
						JetRptFormula formula = (JetRptFormula) formulas.get(i);
						DbValue value = DbValue.makeDbValue(formula.getColDesc());
						String name = formula.getName();
						crosstabData.setMiddleValue((DbValue) cell.getValue());
						crosstabData.setCtHdCell(cell);
						crosstabData.setFormulaValue(name, value);
						formula.exec(javaFormula);
						crosstabData.setCtHdCell(null);
						if (values == null) {
							values = new Hashtable<>();
							values.put(name, dataAdapter.getCell(name));
						} else {
							values.put(name, dataAdapter.getCell(name));
						}
					}
					field.setAllCompLevelValues(values);
				}
			}
		}
	}

	/**
	 * Runs the formulas of an aggregate field.
	 */
	private void applyGroupFormulas(CTGroup group, DSCTField field, JetRptCTDBField dbField,
			int column) {
		// Like applyHeaderFormulas but with the group, its value in column and its nodes as
		// context; an empty cell with no group skips execution and stores the fresh value.
		if (formulaQueue != null) {
			Hashtable values = null;
			Vector formulas = (Vector) formulaQueue.get(dbField);
			if (formulas != null) {
				int size = formulas.size();
				if (size > 0) {
					if (javaFormula == null) {
						javaFormula = engine.getJavaFormula(crossTabTemplate);
					}
					javaFormula.setRecord(dataAdapter);

					for (int i = 0; i < size; i++) {
						JetRptFormula formula = (JetRptFormula) formulas.get(i);
						DbValue value = DbValue.makeDbValue(formula.getColDesc());
						String name = formula.getName();
						if (group != null) {
							crosstabData.setMiddleValue((DbValue) group.valAt(column));
							crosstabData.setCtGroup(group);
							crosstabData.setFormulaValue(name, value);
							crosstabData.setXNode(group.xnode());
							crosstabData.setYNode(group.ynode());
							formula.exec(javaFormula);
							crosstabData.setCtGroup(null);
							crosstabData.setXNode(null);
							crosstabData.setYNode(null);
							if (values == null) {
								values = new Hashtable<>();
								values.put(name, dataAdapter.getCell(name));
							} else {
								values.put(name, dataAdapter.getCell(name));
							}
						} else {
							if (values == null) {
								values = new Hashtable<>();
							}
							values.put(name, value);
						}
					}
					field.setAllCompLevelValues(values);
				}
			}
		}
	}

	/**
	 * Gets the text a field displays for a value.
	 */
	private String formatValue(JetRptField field, DbValue value) {
		// Same rules as getDisplayText, but on a template field with the engine's locale; used to
		// measure AutoFit widths.
		String s;
		if (field instanceof JetRptCTHdTextField) {
			s = ((JetString) field.getPropertyByName("Text")).get();
		} else if (value != null && !value.isNull()) {
			String format = (String) field.getPropertyByName("Format").getObject();
			if (format.equals("")) {
				format = DataTypeUtils.getDefaultFormat(value.getSqlType());
			}
			if (format != null && !format.equals("") && !format.equalsIgnoreCase("null")) {
				DbValueFormat oneFormat = ReportFormat.getOneFormat(value.getSqlType(), format,
						engine.getLocale());
				s = oneFormat != null ? oneFormat.format(value) : value.toString();
			} else {
				s = value.toString();
			}
		} else {
			s = (String) field.getPropertyByName("DisplayNull").getObject();
		}
		return s;
	}

	/**
	 * Clamps the fraction to 0 to 1 and uses its complement as alpha, so 0.25 gives alpha 0.75; a
	 * null color gives null.
	 */
	public static Color transparent(Color color, float f) {
		if (color == null) {
			return null;
		}
		float f1 = f > 1.0F ? 1.0F : f;
		float f2 = f1 < 0.0F ? 0.0F : f1;
		float[] rgbColorComponents = color.getRGBColorComponents(null);
		return new Color(rgbColorComponents[0], rgbColorComponents[1],
				rgbColorComponents[2], 1.0F - f2);
	}

	/**
	 * True once a column wider than the usable width has been placed.
	 */
	public boolean isForceBuild() {
		return forceBuild;
	}

	/**
	 * When set, createPart keeps a forced width even after the usable width grows.
	 */
	public void setBPrep(boolean bPrep) {
		this.bPrep = bPrep;
	}
}
