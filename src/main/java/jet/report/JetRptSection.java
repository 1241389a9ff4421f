/*
 * Models a report section: a data container carrying page-flow flags, a label, a branch index and
 * background settings, plus top and bottom body-object lists kept apart from its children.
 * updateChildren turns the children's X, Y, Width and Height into 0-based grid rows and columns.
 * makeShapeCor maps shape attach points onto that grid, and updateCor runs both and stores the
 * results as 1-based properties. afterInit sets edit flags from where the section sits under a
 * break container. The indecial map and the property-group description are built once into static
 * caches that all instances share.
 */
package jet.report;

import java.awt.Color;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import jet.controls.JetBoolean;
import jet.controls.JetColor;
import jet.controls.JetContainable;
import jet.controls.JetEnumeration;
import jet.controls.JetImgProperty;
import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.controls.JetQualifyReference;
import jet.controls.JetString;
import jet.controls.VisualBox;
import jet.report.table.JetRptNewTable;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.util.HashVector;

/**
 * 全局报表区段对象。
 * 全局报表区段对象是一个全局报表数据容器(JetRptDataContainer),在它下面可以放置
 * 全局报表对象。
 **/
public class JetRptSection extends JetRptDataContainer implements VisualBox {

  /**
   * 报表区段的标签属性.
   */
  public JetString label;
  /**
   * 底线标记属性.
   */
  public JetBoolean botLine;
  /**
   * 新页标记属性.
   */
  public JetBoolean onNewPage;
  /**
   * 在下面标记属性.
   */
  public JetBoolean underlay;
  /**
   * 可跨页标记属性.
   */
  public JetBoolean canCrossPage;
  /**
   * 过滤空区段标记属性.
   */
  public JetBoolean suppressBlankSection;
  /**
   * 填满整页标记属性.
   */
  public JetBoolean fillWholePage;
  /**
  * 分支索引属性.
  */
  public JetNumber branchIdx;
  /**
  * 合并到下一个面板的属性.
  */
  public JetBoolean mergeToNextPanel;

  //report section background properties
  private JetEnumeration backgroundType;
  private JetNumber backgroundTransparency;
  //gradient properties
  private JetEnumeration gradientStyle;
  /**
   * Slot 0 is the gradient start colour and slot 1 the end colour, both filled by initBackground.
   */
  private JetColor[] gradientColors = new JetColor[2];
  /**
   * Slots hold start X, start Y, end X and end Y, created with defaults 0, 0, 100 and 100.
   */
  private JetNumber[] gradientPositions = new JetNumber[4];
  //texture propoerties
  private JetEnumeration textureStyle;
  /**
   * Slot 0 is the texture background colour, slot 1 the foreground colour.
   */
  private JetColor[] textureColors = new JetColor[2];
  //background image
  private JetImgProperty bgImage;
  private JetEnumeration bgImageLayout;
  /**
   * Slots hold the image section's X, Y, W and H properties, created with defaults 0, 100, 100 and
   * 100.
   */
  private JetNumber[] bgImageSection = new JetNumber[4];

  /**
  * 构造函数.
  */
  public JetRptSection()
  {
    // Creates BranchIdx, MergeToNextPanel and all background properties before the page-flow
    // flags, label and bottom line are added below.
    initBackground();	//初始化报表区域的背景属性
    initUnused();

    // Default height is 30 passed through convertSize. For sections under a break container,
    // afterInit may later replace it with the page height.
    height.setUnitValue(convertSize(30));
    onNewPage = new JetBoolean(this, "OnNewPage", false);
    underlay = new JetBoolean(this, "Underlay", false);
    canCrossPage = new JetBoolean(this, "CanCrossPage", false);
    suppressBlankSection = new JetBoolean(this, "SuppressBlankSection", false);
    fillWholePage = new JetBoolean(this, "FillWholePage", false);

    label = new JetString(this, "Label");
    botLine = new JetBoolean(this, "ShowBottomLine", false);

    label.setCanChangeByOthers(false);
    // The label starts as the instance prefix. Like the bottom-line flag, it is marked as not
    // changeable by other objects.
    label.set(getInstancePrefix());
    // The four page-flow flags are marked transient; Underlay is not.
    onNewPage.setTransient(true);
    canCrossPage.setTransient(true);
    suppressBlankSection.setTransient(true);
    fillWholePage.setTransient(true);
    botLine.setCanChangeByOthers(false);
    position.set("static");
  }
  /**
   * When true, afterInit skips its break-container edit-flag handling; only the second constructor
   * sets it.
   */
  boolean duplicatePropGrpsDesc=false;
  /**
   * Plain stored value that this class only sets and returns through setSectionY and getSectionY.
   */
  int sectionY;

  /**
   * Lighter constructor: it builds the background properties, label and bottom line. It leaves
   * onNewPage, underlay, canCrossPage, suppressBlankSection and fillWholePage null and does not
   * set the position, so code reading those fields must allow for null on sections built this way.
   */
  public JetRptSection(boolean duplicatePropGrpsDesc){
    initBackground();
    this.duplicatePropGrpsDesc=duplicatePropGrpsDesc;
    label = new JetString(this, "Label");
    botLine = new JetBoolean(this, "ShowBottomLine", false);
    height.setUnitValue(convertSize(30));
    label.setCanChangeByOthers(false);
    label.set(getInstancePrefix());
    botLine.setCanChangeByOthers(false);
  }

  /**
   * Top and bottom body objects are tracked in these two lists, independent of getChildren. The
   * add methods move an object between sections and set its parent.
   */
  Vector elements = new Vector();   //top body objects
  Vector bottomBodyObjects = new Vector();   //bottom body objects
  /**
   * CHARTDEFH and CHARTDEFW are the rows and columns a chart occupies in the layout grid. DEFH and
   * DEFW are the default cell height and width, in the units of X and Y. They size containers,
   * pictures and media fields and drive column grouping and shape snapping.
   */
  public static final int CHARTDEFH = 17;
  public static final int CHARTDEFW = 8;
  public static final int DEFH = 15;
  public static final int DEFW = 64;

  /**
   * Modes for updateChildren's drag handling: COLUMN and ROW insert the dragged object at a column
   * or row. ROWNUM and COLNUM shift its neighbours by an offset measured against the chart span.
   */
  public static final int COLUMN = 0;
  public static final int ROW = 1;
  public static final int ROWNUM = 2;
  public static final int COLNUM = 3;

  public void
  addTopBodyObject(JetRptBodyObject la_obj)
  {
    // The current parent must be a section or null, since it is cast. Removing from it first keeps
    // the object in one top list, and re-adding to the same section moves it to the end.
    JetRptSection old_parent = (JetRptSection) la_obj.getParent();

    if (old_parent != null) old_parent.removeTopBodyObject(la_obj);
    elements.addElement(la_obj);
    la_obj.setParent(this);

  }

  /**
   * 去掉此区中该对象的容器关系.<br>
   * @param la_obj		欲将其移出去的对象.<br>
   * @return 返回该对象.<br>
   */
  public JetRptBodyObject
  removeTopBodyObject(JetRptBodyObject la_obj)
  {
    // Only a member has its parent cleared; the argument is returned whether or not it was in the
    // list.
    if (elements.contains(la_obj))
    {
      la_obj.setParent(null);
      elements.removeElement(la_obj);
    }
    return la_obj;
  }

  public Vector
  getTopBodyObjects()
  {
    // Returns the internal vector itself, so changes made by the caller alter this section's list.
    return elements;
  }

  public void
  addBottomBodyObject(JetRptBodyObject la_obj)
  {
    // Same detaching as addTopBodyObject, but against the old parent's bottom list.
    JetRptSection old_parent = (JetRptSection) la_obj.getParent();

    if (old_parent != null) old_parent.removeBottomBodyObject(la_obj);
    bottomBodyObjects.addElement(la_obj);
    la_obj.setParent(this);
  }

  public JetRptBodyObject
  removeBottomBodyObject(JetRptBodyObject la_obj)
  {
    // Unlike removeTopBodyObject, this returns null when the object is not in the bottom list.
    if (bottomBodyObjects.contains(la_obj))
    {
      la_obj.setParent(null);
      bottomBodyObjects.removeElement(la_obj);
    }
    else {
      return null;
    }
    return la_obj;
  }

  public Vector
  getBottomBodyObjects()
  {
    return bottomBodyObjects;
  }

  /**
   * 属性下载后的一些处理.<br>
   */
  @Override
  public void
  afterInit()
  {
    // The inherited post-load handling runs before this class adjusts its own edit flags.
    super.afterInit();

    JetObject root = JetObject.getRoot(this);

    // Exact class match: only a root whose class is JetRptReportPanel itself takes this branch,
    // where page orientation also drives the section size. Any other root goes to the ancestor
    // search below.
    if (root.getClass() == JetRptReportPanel.class)
    {
      JetRptReportPanel rp = (JetRptReportPanel) root;
      boolean bHori = rp.horizontal.get();
      JetContainable parent = this.getParent();
      // A section of type 519 with TileDetailSection on is cast to JetRptDetailPanel. Its
      // tileHorizontal and the dimension that other sections take from the page get edit flag 1,
      // and the four page-flow flags get flag 0. All other sections copy that dimension from the
      // page size instead, and a detail panel among them sets tileHorizontal to flag 0.
      if (!duplicatePropGrpsDesc && parent instanceof JetRptBreakContainer) {

        //519为明细区段类型
        if (getObjectType() == 519 &&
            ((JetBoolean) (nameToProperty("TileDetailSection"))).get()) {

          ( ( (JetRptDetailPanel) this).tileHorizontal).setEditFlag(1);

          // Horizontal reports use height and vertical ones width, the same dimension the else
          // branch sets from the page.
          if (bHori) height.setEditFlag(1);
          else width.setEditFlag(1);

          onNewPage.setEditFlag(0);
          underlay.setEditFlag(0);
          canCrossPage.setEditFlag(0);
          fillWholePage.setEditFlag(0);
        }
        else {
          //break容器的Section的某方向的大小由report panel的page size决定
          if (bHori)
            height.setUnitValue(rp.getPage().getUnitPageHeight());
          else
            width.setUnitValue(rp.getPage().getUnitPageWidth());

          if (this instanceof JetRptDetailPanel) {
            ( ( (JetRptDetailPanel) this).tileHorizontal).setEditFlag(0);
          }
        }
      }
    }
    else if (root != null)
    {
      // With no report panel as root, the parents are climbed to the nearest JetRptSectionObject.
      // The same edit-flag rules then apply, but no width or height is touched.
      JetObject obj = (JetObject) this.getParent();

      while (!(obj == null) && !(obj instanceof JetRptSectionObject))
      {
        //向上查找所属的JetRptSectionObject
        obj = (JetObject) obj.getParent();
      }

      if (!(obj == null) && (obj instanceof JetRptSectionObject))
      {
        JetContainable parent = this.getParent();

        if (!duplicatePropGrpsDesc && parent instanceof JetRptBreakContainer) {
          if (getObjectType() == 519 &&
              ((JetBoolean) (nameToProperty("TileDetailSection"))).get()) {

            ( ( (JetRptDetailPanel) this).tileHorizontal).setEditFlag(1);

            onNewPage.setEditFlag(0);
            underlay.setEditFlag(0);
            canCrossPage.setEditFlag(0);
            fillWholePage.setEditFlag(0);
          }
          else {
            if (this instanceof JetRptDetailPanel) {
              ( ( (JetRptDetailPanel) this).tileHorizontal).setEditFlag(0);
            }
          }
        }
      }
    }
  }

  public boolean
  isSibling(JetRptSection section)
  {
    // The same object counts as a sibling. Otherwise both sections must share a parent and differ
    // in type. If one of them is type 519, the result is true only when this section is that one,
    // so the relation is one-way: detail asked about its header gives true, header asked about the
    // detail gives false. Two sections of equal type are never siblings.
    boolean result = false;

    if (this == section)
    {
      result = true;
    }
    else if (this.getParent() == section.getParent() && this.getObjectType() != section.getObjectType())
    {
      if (this.getObjectType() == 519 ||
          section.getObjectType() == 519)
      {
        if (this.getObjectType() == 519)
        {
          result = true;
        }
      }
      else
      {
        result = true;
      }
    }

    return result;
  }

  //is this section descendant(inlude sons) of section specified(partameter "section")
  public boolean
  isDescendant(JetRptSection section)
  {
    // Starts at the grandparent and steps up before each test, so the first ancestor compared with
    // section's parent is this section's great-grandparent. The climb ends at the top or at an
    // object that is both a JetRptSectionObject and a JetRptNewTable. Such a table is itself still
    // compared, but nothing above it is.
    boolean result = false;
    JetRptObject parent = (JetRptObject) this.getParent();
    JetRptObject othersParent = (JetRptObject) section.getParent();
    JetObject first = (JetObject) parent.getParent();

    while (first != null && !((first instanceof JetRptSectionObject && first instanceof JetRptNewTable)))
    {
      first = (JetObject) first.getParent();
      result = (first == othersParent);
      if (result) break;
    }

    return result;
  }

  public Vector
  getQueryCompoents()
  {
    // Keeps only children that are query components, in child order.
    Vector result = new Vector();
    Vector children = this.getChildren();

    for (int i = 0; i < children.size(); i++)
    {
      Object comp = children.elementAt(i);

      if (comp instanceof JetRptQueryComponent) result.addElement((JetRptQueryComponent) comp);
    }
    return result;
  }

  /**
   * 计算各子对象在布局中的行列位置.<br>
   * @return 以对象为键,{行,列}数组为值的容器.<br>
   */

  public Hashtable
  updateChildren(int iDropPos, int iMode, boolean bJustUpdate, JetObject dragObj)
  {
    // positions maps each placed object to an int array {row, column}. rowHash and colHash are
    // keyed by "y*height" and "x*width". They first hold one representative Cell per key and are
    // then overwritten with Integer grid indices, so objects with equal top and height share a
    // row.
    Hashtable positions = new Hashtable(); //save the position(Y,X) of every element in the form of a two order integer array
    Hashtable rowHash = new Hashtable();
    Hashtable colHash = new Hashtable();
    int rowIdx = 0;
    int colIdx = 0;
    int count = 0;
    Vector children = this.getChildren();
    Vector conrec = new Vector();

    for (int i = 0; i < children.size(); i++)
    {
      JetRptObject obj = (JetRptObject) children.get(i);
      int x = ((JetNumber) obj.nameToProperty("X")).intValue();
      int y = ((JetNumber) obj.nameToProperty("Y")).intValue();
      int width, height;

      // Containers, pictures and media fields are measured as DEFW by DEFH whatever their real
      // size, so each enters the grid as one default cell.
      if (obj instanceof JetRptDataContainer ||
          obj instanceof JetRptPicture ||
          obj instanceof JetRptMediaField)
      {
        width = JetRptSection.DEFW;
        height = JetRptSection.DEFH;
      }
      else
      {
        width = ((JetNumber) obj.nameToProperty("Width")).intValue();
        height = ((JetNumber) obj.nameToProperty("Height")).intValue();
      }

      Cell cel = new Cell(x, y, width, height, obj);
      conrec.add(cel);
      String row = String.valueOf(y) + '*' + String.valueOf(height);
      String col = String.valueOf(x) + '*' + String.valueOf(width);
      // Only the first cell per key is kept; later objects with the same key reuse its index.
      if (rowHash.get(row) == null)
        rowHash.put(row, cel);
      if (colHash.get(col) == null)
        colHash.put(col, cel);
    }

    // Insertion sort of the row representatives by ascending y, putting the taller cell first when
    // two share a y. count is the number already placed.
    Cell[] rowCells = new Cell[rowHash.size()];
    Enumeration enumerator = rowHash.elements();
    while (enumerator.hasMoreElements())
    {
      Cell cel = (Cell) enumerator.nextElement();
      int i = 0;
      while (i < count)
      {
        if (cel.y < rowCells[i].y) break;
        else if (cel.y == rowCells[i].y && cel.height > rowCells[i].height) break;
        i++;
      }
      // Shift the sorted tail one slot right to open position i.
      System.arraycopy(rowCells, i, rowCells, i + 1, count - i);
      rowCells[i] = cel;
      count++;
    }

    // With no children the empty table is returned and no indices are derived.
    if (rowCells.length == 0)
      return positions;
    // A cell joins the current row while its top lies above the row's threshold, the vertical
    // midpoint of the cell that opened it; otherwise it opens the next index. Example: top/height
    // pairs 0/20, 5/10 and 30/20 give threshold 10, so 5 stays in row 0 and 30 opens row 1 with
    // threshold 40.
    int row = rowCells[0].y + rowCells[0].height/2;
    rowHash.put(String.valueOf(rowCells[0].y) + '*' + String.valueOf(rowCells[0].height), rowIdx);
    for (int i = 0; i < count; i++)
    {
      if (rowCells[i].y < row){
        rowHash.put(String.valueOf(rowCells[i].y) + '*' + String.valueOf(rowCells[i].height), rowIdx);
      }
      else
      {
        String key = String.valueOf(rowCells[i].y) + '*' + String.valueOf(rowCells[i].height);
        rowIdx++;
        rowHash.put(key, rowIdx);
        row = rowCells[i].y + rowCells[i].height/2;
      }
    }

    // Same insertion sort for columns: ascending x, with the wider cell first on equal x.
    Cell[] columnCells = new Cell[colHash.size()];
    count = 0;
    enumerator = colHash.elements();
    while (enumerator.hasMoreElements())
    {
        Cell cel = (Cell) enumerator.nextElement();
        int i = 0;
      while (i < count)
      {
        if (cel.x < columnCells[i].x) break;
        else if (cel.x == columnCells[i].x && cel.width > columnCells[i].width) break;
        i++;
      }
      System.arraycopy(columnCells, i, columnCells, i + 1, count - i);
      columnCells[i] = cel;
      count++;
    }
    if (columnCells.length == 0)
      return positions;
    // The column threshold is the opening cell's x plus DEFW/2 (32), not half its own width. The
    // loop starts at 1 because the first cell already holds index 0.
    int col = columnCells[0].x + JetRptSection.DEFW/2;
    colHash.put(String.valueOf(columnCells[0].x) + '*' + String.valueOf(columnCells[0].width), colIdx);
    for (int i = 1; i < count; i++)
    {
      // A cell joins the current column only when it starts before the threshold and lies in a
      // different row from the previous sorted cell, so close cells in one row always get separate
      // columns. Example: x=0 in row 0 and x=10 in row 1 share column 0. Then x=20, also in row 1,
      // opens column 1 with threshold 52.
      if (columnCells[i].x < col && ((Integer) rowHash.get(String.valueOf(columnCells[i].y)+ '*' + String.valueOf(columnCells[i].height))).intValue() !=
           ((Integer) rowHash.get(String.valueOf(columnCells[i-1].y)+ '*' + String.valueOf(columnCells[i-1].height))).intValue())
        colHash.put(String.valueOf(columnCells[i].x) + '*' + String.valueOf(columnCells[i].width), colIdx);
      else
      {
        String key = String.valueOf(columnCells[i].x) + '*' + String.valueOf(columnCells[i].width);
        colIdx++;
        colHash.put(key, colIdx);
        col = columnCells[i].x + JetRptSection.DEFW/2;
      }
    }

    // Only objects having both RowIndex and ColumnIndex properties are given a position.
    int iSize = conrec.size();
    Vector charts = new Vector();

    for (int i = 0; i < iSize; i++){
      Cell cel = (Cell) conrec.elementAt(i);
      JetRptObject obj = cel.object;
      JetProperty rowIndex = obj.nameToProperty("RowIndex");
      JetProperty colIndex = obj.nameToProperty("ColumnIndex");

      if (rowIndex != null && colIndex != null){
        row = ((Integer) rowHash.get(String.valueOf(cel.y) + '*' + String.valueOf(cel.height))).intValue();
        col = ((Integer) colHash.get(String.valueOf(cel.x) + '*' + String.valueOf(cel.width))).intValue();
        positions.put(obj, new int[]{row, col});

        // A query float's own sections are laid out recursively without a drag, and their entries
        // are merged in. The result can therefore hold objects from nested sections.
        if (obj instanceof JetRptQueryFloat) {
          Vector secs = ((JetRptQueryFloat)obj).getSections();
          for (int j = 0; j < secs.size(); j++) {
            Hashtable temp = ((JetRptSection)secs.get(j)).updateChildren(-1, COLUMN, false, null);
            positions.putAll(temp);
          }
        }
        else if (obj instanceof JetRptChartPlatform)
          charts.add((JetRptChartPlatform)obj);
      }
    }
    // count is reused as the number of charts and keeps that value for the drag cases below. Each
    // chart spans CHARTDEFH by CHARTDEFW cells. Direct children to its right in the same row move
    // CHARTDEFW-1 columns, and those in later rows move CHARTDEFH-1 rows. Example: a chart at
    // (2,1) moves a label at (2,3) to (2,10) and one at (4,0) to (20,0).
    count = charts.size();
    if (count != 0) {
      for (int i = 0; i < count; i++) {
        JetRptObject obj = (JetRptObject)charts.elementAt(i);
        int[] iPos = (int[])positions.get(obj);
        row = iPos[0];
        col = iPos[1];
        Enumeration posKeys = positions.keys();
        while (posKeys.hasMoreElements()) {
          JetRptObject key = (JetRptObject)posKeys.nextElement();
          int[] pos = (int[])positions.get(key);
          if (obj != key && pos[0] == row && pos[1] > col && key.getParent() == this) {
            // The int arrays are changed in place; the put stores the same array again.
            pos[1] = pos[1]+CHARTDEFW-1;
            positions.put(key, pos);
          }
          else if (obj != key && pos[0] != row && key.getParent() == this && pos[0] > row) {
            pos[0] = pos[0]+CHARTDEFH-1;
            positions.put(key, pos);
          }
        }
      }
    }

    // Drag handling runs only when bJustUpdate is set. dragObj must then have a position, and a
    // negative drop index is treated as 0.
    if (bJustUpdate){
      int dropPos = iDropPos;
      if (dropPos < 0) dropPos = 0;
      int cellRow, cellCol;
      switch (iMode) {
        // COLUMN: the dragged object takes column dropPos in its current row. If that column falls
        // after a chart's first column and within its span, and the row lies in the chart's rows,
        // the object moves to the row just below the chart. Example: chart at (0,1), drag in row 5
        // dropped on column 3 gives (17,3). Every other direct child in that row at or after the
        // column then moves one right.
        case COLUMN:
          int[] currentPos = (int[])positions.get(dragObj);
          cellCol = dropPos;
          currentPos[1] = cellCol; //must replace the old array
          cellRow = currentPos[0];
          positions.put(dragObj, currentPos);
          Enumeration posKeys = positions.keys();
          if (count != 0) {
            for (int i = 0; i < count; i++) {
              currentPos = (int[])positions.get((JetRptObject)(charts.elementAt(i)));
              if (cellCol > currentPos[1] && cellCol < (currentPos[1] + CHARTDEFW) && cellRow >= currentPos[0] && cellRow < (currentPos[0] + CHARTDEFH)) {
                cellRow = currentPos[0] + CHARTDEFH;
                positions.put(dragObj, new int[]{cellRow, cellCol});
                break;
              }
            }
          }
          while(posKeys.hasMoreElements()) {
            JetRptObject key = (JetRptObject)posKeys.nextElement();
            int[] pos = (int[])positions.get(key);
            if (dragObj != key && pos[0] == cellRow && pos[1] >= cellCol && key.getParent() == this) {
              pos[1]++;
              positions.put(key, pos);
            }
          }
          break;

        // ROW mirrors COLUMN with rows and columns swapped. A drop row inside a chart's rows
        // pushes the object to the column after the chart, and direct children in the same column
        // at or below the drop row move down one.
        case ROW:
          int[] currentPos1 = (int[])positions.get(dragObj);
          cellRow = dropPos;
          currentPos1[0] = cellRow; //must replace the old array
          cellCol = currentPos1[1];
          positions.put(dragObj, currentPos1);

          Enumeration posKeys1 = positions.keys();
          if (count != 0) {
            for (int i = 0; i < count; i++) {
              currentPos1 = (int[])positions.get((JetRptObject)(charts.elementAt(i)));
              if (cellRow > currentPos1[0] && cellRow < currentPos1[0]+CHARTDEFH && cellCol >= currentPos1[1] && cellCol < (currentPos1[1] + CHARTDEFW)) {
                cellCol = currentPos1[1] + CHARTDEFW;
                positions.put(dragObj, new int[]{cellRow, cellCol});
                break;
              }
            }
          }
          while(posKeys1.hasMoreElements()) {
            JetRptObject key = (JetRptObject)posKeys1.nextElement();
            int[] pos = (int[])positions.get(key);
            if (dragObj != key && pos[1] == cellCol && pos[0] >= cellRow && key.getParent() == this) {
              pos[0]++;
              positions.put(key, pos);
            }
          }
          break;

        // ROWNUM: direct children in rows below the dragged object shift by dropPos minus
        // CHARTDEFH. dropPos 20 moves them down 3 rows, and dropPos 10 moves them up 7.
        case ROWNUM:
          int[] currentPos2 = (int[])positions.get(dragObj);
          cellRow = currentPos2[0];
          cellCol = currentPos2[1];
          Enumeration posKeys2 = positions.keys();
          while(posKeys2.hasMoreElements()) {
            JetRptObject key = (JetRptObject)posKeys2.nextElement();
            int[] pos = (int[])positions.get(key);
            if (dragObj != key && pos[0] > cellRow && key.getParent() == this) {
              pos[0] = pos[0] + dropPos - CHARTDEFH;
              positions.put(key, pos);
            }
          }
          break;

        // COLNUM: direct children in the same row to the right of the dragged object shift by
        // dropPos minus CHARTDEFW, so dropPos 10 moves them 2 columns right.
        case COLNUM:
          int[] currentPos3 = (int[])positions.get(dragObj);
          cellRow = currentPos3[0];
          cellCol = currentPos3[1];
          Enumeration posKeys3 = positions.keys();
          while(posKeys3.hasMoreElements()) {
            JetRptObject key = (JetRptObject)posKeys3.nextElement();
            int[] pos = (int[])positions.get(key);
            if (dragObj != key && pos[0] == cellRow && pos[1] > cellCol && key.getParent() == this) {
              pos[1] = pos[1] + dropPos - CHARTDEFW;
              positions.put(key, pos);
            }
          }
          break;
      }
    }
    return positions;
  }

  public Hashtable
  makeShapeCor(Hashtable positions, Hashtable shapePosition)
  {
    // Every body object of the report panel is cast to JetRptGeometryObject. Each result array
    // holds {top row, top column, bottom row, bottom column}. A passed-in table is extended rather
    // than replaced, so several sections can fill one table.
    JetRptReportPanel rpt = JetRptReportPanel.getReportPanel(this);
    Vector shapes = rpt.getBodyObjects();
    if (shapePosition == null)
      shapePosition = new Hashtable();
    for (int i = 0; i < shapes.size(); i++)
    {
      JetRptGeometryObject shape = (JetRptGeometryObject)shapes.elementAt(i);
      // The row search starts unbounded, so the first object always sets a row. The column search
      // only accepts edges closer than DEFW.
      int distColumn = JetRptSection.DEFW;
      int distRow = Integer.MAX_VALUE;
      int x = 0;
      int iX;
      int iY;
      int row, column;
      JetProperty top = shape.nameToProperty("TopAttach");
      Object sect = ((JetQualifyReference)top).getObject();

      if (sect == this)
      {
        int[] shapePos;
        if (shapePosition.get(shape) != null)
          shapePos = (int[]) shapePosition.get(shape);
        else shapePos = new int[4];
        iX = ((JetNumber) shape.nameToProperty("TopAttachPosX")).intValue();
        iY = ((JetNumber)shape.nameToProperty("TopAttachPosY")).intValue();
        // Without a layout, the top attach goes to row 0 and column iX/DEFW; iX=130 gives column
        // 2.
        if (positions == null)
        {
          shapePos[0] = 0;
          shapePos[1] = iX / JetRptSection.DEFW;
        }
        else {
          Enumeration posKeys = positions.keys();

          while(posKeys.hasMoreElements())
          {
            JetRptObject obj = (JetRptObject)posKeys.nextElement();
            int y = ((JetNumber)obj.nameToProperty("Y")).intValue();
            x = ((JetNumber)obj.nameToProperty("X")).intValue();
            int height = ((JetNumber)obj.nameToProperty("Height")).intValue();
            int width = ((JetNumber)obj.nameToProperty("Width")).intValue();

            // The attach point snaps to the nearest object edge. A top edge gives that object's
            // row. A bottom edge gives the row after its span: height/DEFH more for a picture,
            // CHARTDEFH for a chart, one otherwise. Example: an object in row 3 at Y=40 with
            // height 20 and attach Y=58 has distances 18 and 2, so row 4. Strict tests keep the
            // earlier match on ties.
            int interval = Math.abs(y - iY);
            if (interval < distRow)
            {
              distRow = interval;
              row = ((int[])positions.get(obj))[0];
              shapePos[0] = row;
            }

            interval = Math.abs((y + height) - iY);
            if (interval < distRow)
            {
              distRow = interval;
              if (obj instanceof JetRptPicture)
                row = (((int[])positions.get(obj))[0]) + height / JetRptSection.DEFH;
              else if(obj instanceof JetRptChartPlatform)
                row = (((int[])positions.get(obj))[0]) + CHARTDEFH;
              else
                row = (((int[])positions.get(obj))[0]) + 1;
              shapePos[0] = row;
            }

            // Columns snap the same way to left and right edges. A right edge gives the column
            // after the span: width/DEFW for pictures, CHARTDEFW for charts, one otherwise.
            interval = Math.abs(x - iX);
            if (interval < distColumn)
            {
              distColumn = interval;
              column = ((int[])positions.get(obj))[1];
              shapePos[1] = column;
            }

            interval = Math.abs((x + width) - iX);
            if (interval < distColumn)
            {
              distColumn = interval;
              if (obj instanceof JetRptPicture)
                column = (((int[])positions.get(obj))[1]) + width / JetRptSection.DEFW;
              else if (obj instanceof JetRptChartPlatform)
                column = (((int[])positions.get(obj))[1]) + CHARTDEFW;
              else
                column = (((int[])positions.get(obj))[1]) + 1;
              shapePos[1] = column;
            }
          }
          // With no edge within DEFW, the column falls back to 0 when iX is left of x, which holds
          // the X of the last object enumerated, or else to iX/DEFW.
          if (distColumn >= JetRptSection.DEFW)
          {
            if (iX < x) shapePos[1] = 0;
            else shapePos[1] = iX / JetRptSection.DEFW;
          }
        }
        shapePosition.put(shape, shapePos);
      }

      // The bottom attach point is searched afresh with reset distances and stored in slots 2 and
      // 3.
      distColumn = JetRptSection.DEFW;
      distRow = Integer.MAX_VALUE;
      JetProperty bottom = shape.nameToProperty("BottomAttach");
      sect = ((JetQualifyReference)bottom).getObject();
      if (sect == this)
      {
        iX = ((JetNumber)shape.nameToProperty("BottomAttachPosX")).intValue();
        iY = ((JetNumber)shape.nameToProperty("BottomAttachPosY")).intValue();
        int[] shapePos;
        if (shapePosition.get(shape) != null)
          shapePos = (int[]) shapePosition.get(shape);
        else
        {
          // A shape first seen here has no top attach in this section, so its top slots are -1,
          // which updateCor skips.
          shapePos = new int[4];
          shapePos[0] = -1;
          shapePos[1] = -1;
        }
        if (positions == null)
        {
          shapePos[2] = 0;
          shapePos[3] = iX / JetRptSection.DEFW;
        }
        else {
          Enumeration posKeys = positions.keys();

          while(posKeys.hasMoreElements())
          {
            JetRptObject obj = (JetRptObject)posKeys.nextElement();
            int y = ((JetNumber)obj.nameToProperty("Y")).intValue();
            x = ((JetNumber)obj.nameToProperty("X")).intValue();
            int height = ((JetNumber)obj.nameToProperty("Height")).intValue();
            int width = ((JetNumber)obj.nameToProperty("Width")).intValue();

            int interval = Math.abs(y - iY);
            if (interval < distRow)
            {
              distRow = interval;
              row = ((int[])positions.get(obj))[0];
              shapePos[2] = row;
            }

            interval = Math.abs((y + height) - iY);
            if (interval < distRow)
            {
              distRow = interval;
              if (obj instanceof JetRptPicture)
                row = (((int[])positions.get(obj))[0]) + height / JetRptSection.DEFH;
              else if(obj instanceof JetRptChartPlatform)
                row = (((int[])positions.get(obj))[0]) + CHARTDEFH;
              else
                row = (((int[])positions.get(obj))[0]) + 1;
              shapePos[2] = row;
            }

            interval = Math.abs(x - iX);
            if (interval < distColumn)
            {
              distColumn = interval;
              column = ((int[])positions.get(obj))[1];
              shapePos[3] = column;
            }

            interval = Math.abs((x + width) - iX);
            if (interval < distColumn)
            {
              distColumn = interval;
              if (obj instanceof JetRptPicture)
                column = (((int[])positions.get(obj))[1]) + width / JetRptSection.DEFW;
              else if (obj instanceof JetRptChartPlatform)
                column = (((int[])positions.get(obj))[1]) + CHARTDEFW;
              else
                column = (((int[])positions.get(obj))[1]) + 1;
              shapePos[3] = column;
            }
          }
          if (distColumn >= JetRptSection.DEFW)
          {
            if (iX < x) shapePos[3] = 0;
            else shapePos[3] = iX / JetRptSection.DEFW;
          }
        }
        shapePosition.put(shape, shapePos);
      }
    }
    return shapePosition;
  }

    /**
     * This recomputes the layout and writes it back as 1-based RowIndex and ColumnIndex values. It
     * also writes the span of charts and pictures and the attach cells of the shapes.
     */
    public void
  updateCor() {
    // Builds a fresh layout with no drag, then writes each position back 1-based, so grid cell
    // (0,2) becomes RowIndex 1 and ColumnIndex 3.
    JetRptReportPanel rpt = JetRptReportPanel.getReportPanel(this);
    Vector shapes = rpt.getBodyObjects();
    Hashtable positions = this.updateChildren(-1, COLUMN, false, null);
    if (positions != null) {
      Enumeration posKeys = positions.keys();
      int[] temp = new int[2];

      while (posKeys.hasMoreElements()) {
        JetRptObject obj = (JetRptObject)posKeys.nextElement();
        JetProperty declRow;
        JetProperty declCol;
        if (obj.nameToProperty("RowIndex") != null) {
          declRow = obj.nameToProperty("RowIndex");
          declCol = obj.nameToProperty("ColumnIndex");
          temp = (int[])positions.get(obj);
          declRow.set(Integer.toString(temp[0]+1));
          declCol.set(Integer.toString(temp[1]+1));
        }
        // Charts always record a span of CHARTDEFH rows by CHARTDEFW columns.
        if (obj instanceof JetRptChartPlatform) {
          declRow = obj.nameToProperty("RowNumber");
          declCol = obj.nameToProperty("ColumnNumber");
          declRow.set(Integer.toString(JetRptSection.CHARTDEFH));
          declCol.set(Integer.toString(JetRptSection.CHARTDEFW));
        }
        else if (obj instanceof JetRptPicture){
          declRow = obj.nameToProperty("RowNumber");
          declCol = obj.nameToProperty("ColumnNumber");
          // A picture's span is its size in default cells plus one: width 100 and height 40 give
          // 100/64+1 = 2 columns and 40/15+1 = 3 rows.
          int colNum = ((JetNumber)(obj.nameToProperty("Width"))).intValue() / JetRptSection.DEFW + 1;
          int rowNum = ((JetNumber)(obj.nameToProperty("Height"))).intValue() / JetRptSection.DEFH + 1;
          declRow.set(Integer.toString(rowNum));
          declCol.set(Integer.toString(colNum));
        }
      }

      // Shape attach cells are computed from the same positions, so they line up with the indices
      // just written.
      Hashtable shapePositions = this.makeShapeCor(positions, null);

      for (int i = 0; i < shapes.size(); i++) {
        JetRptGeometryObject shape = (JetRptGeometryObject)shapes.elementAt(i);
        if (shapePositions.get(shape) != null) {
          int[] shapePos = (int[])shapePositions.get(shape);
          JetNumber n = null;
          // Top slots of -1 mark a top attach outside this section and are left unwritten.
          if (shapePos[0] != -1) {
            n = (JetNumber)shape.nameToProperty("TopAttachRow");
            n.set(shapePos[0]+1);
          }
          if (shapePos[1] != -1) {
            n = (JetNumber)shape.nameToProperty("TopAttachCol");
            n.set(shapePos[1]+1);
          }
          // The bottom slots are written only when the shape's bottom attaches to this section,
          // with 1 added to each value.
          if (((JetQualifyReference)shape.nameToProperty("BottomAttach")).getObject() == this) {
            n = (JetNumber)shape.nameToProperty("BottomAttachRow");
            n.set(shapePos[2]+1);
            n = (JetNumber)shape.nameToProperty("BottomAttachCol");
            n.set(shapePos[3]+1);
          }
        }
      }
    }
  }

  public boolean
    isDefined()
  {
    int rowIndex = -1;
    boolean result = false;

    Vector children = this.getChildren();
    int count = children.size();
    for (int i = 0; i < count; i++)
    {
      Object child = children.get(i);

      // True as soon as one child has a RowIndex property whose value is not -1, the value these
      // methods treat as no position.
      if (((JetRptObject)child).nameToProperty("RowIndex") != null &&
           ((JetNumber)(((JetRptObject)child).nameToProperty("RowIndex"))).intValue() != -1)
      {
        result = true;
        break;
      }
    }

    return result;
  }

  /**
   * 找布局中行最大数.<br>
   * @return 布局的最大行号.没有找到则返回－1.<br>
   */

  public int
  getMaxRow()
  {
    int max = -1, maxCol = -1;
    Vector children = this.getChildren();
    int count = children.size();
    // With no children, isDefined also finds nothing, so this returns -1.
    if (count == 0){
      if (isDefined()) return 1;
      else return -1;
    }

    for (int i = 0; i < count; i++)
    {
      Object child = children.get(i);

      // Largest stored RowIndex, skipping -1 and children without that property.
      if (((JetRptObject)child).nameToProperty("RowIndex") != null)
      {
        int row = ((JetNumber)(((JetRptObject)child).nameToProperty("RowIndex"))).intValue();
        if (row != -1 && row > max) max = row;
      }
    }

    return max;
  }

  /**
   * 找到最大行中布局最大的列数.<br>
   * @return 布局的最大列号.没有找到则返回－1.<br>
   */

  public int
  getMaxCol()
    {
    int maxCol = -1, max = -1;
    Vector children = this.getChildren();
    int row = -1, count = children.size();
    // Only children in the row returned by getMaxRow are considered.
    int maxR = this.getMaxRow();
    if (count == 0){
      if (isDefined()) return -2;
      else return -1;
    }

    for (int i = 0; i < count; i++)
    {
      Object child = children.get(i);

      if (((JetRptObject)child).nameToProperty("RowIndex") != null)
      {
        row = ((JetNumber)(((JetRptObject)child).nameToProperty("RowIndex"))).intValue();
        if (maxR == row) {
          // A chart counts its last spanned column: ColumnIndex 3 with ColumnNumber 8 gives 10.
          // The variable row holds column values here.
          if (child instanceof JetRptChartPlatform){
            row = ((JetNumber)(((JetRptChartPlatform)child).nameToProperty("ColumnIndex"))).intValue();
            if (row != -1 && (row + ((JetNumber)(((JetRptChartPlatform)child).nameToProperty("ColumnNumber"))).intValue() - 1 > maxCol))
              maxCol = row + ((JetNumber)(((JetRptChartPlatform)child).nameToProperty("ColumnNumber"))).intValue() - 1;
          }
          else{
            row = ((JetNumber)(((JetRptObject)child).nameToProperty("ColumnIndex"))).intValue();
            if (row != -1 && row > maxCol) maxCol = row;
          }
        }
      }
    }
    return maxCol;
  }

  public void
  setSectionY(int aiY)
  {
    sectionY = aiY;
  }

  public int
  getSectionY()
  {
    return sectionY;
  }

  public void
  setBranchIdx(int ai_branch)
  {
    branchIdx.set(ai_branch);
  }

  public int
  getBranchIdx()
  {
    return (branchIdx.get());
  }

    public Vector getSectionFields() {
      Vector result = new Vector();
      JetContainable p = getParent();
      // When the parent is a group panel other than a report panel, its group key comes first,
      // upper-cased. The container's used mapping names follow.
      if (p instanceof JetRptGroupPanel && !(p instanceof JetRptReportPanel))
        result.add((((JetRptGroupPanel)p).groupBy.get()).toUpperCase());
      result.addAll(ObjectLogicFactory.getDataContainerLogic().getUsedMappingNames(this, true, true));
      return result;
    }

    private static HashMap indecialMapCache=null;

    /**
     * Get the indecial map of this object. Only map all indecial names to a
     * integer, which can improve the searching speed when indecial operations
     * is needed.
     *
     * @return the indecial map of this object
     */
    @Override
    public HashMap getIndecialMap() {
    //这个method会计算对象索引序值
    if (indecialMapCache == null) {
      // Double-checked creation: the table is built once and copies the parent's entries. This
      // class's names are then numbered after them.
      synchronized (getClass()) {
        if (indecialMapCache == null) {
          HashMap map = new HashMap();
          HashMap parentMap = super.getIndecialMap();
          map.putAll(parentMap);
          // New names take consecutive indices starting at the parent's size, in the order listed.
          // With 40 parent entries, MergeToNextPanel gets 40 and BGImgSecH, the 27th name, gets
          // 66.
          int i = parentMap.size();
          map.put("MergeToNextPanel", i++);
          map.put("SuppressBlankSection", i++);
          map.put("ShowBottomLine", i++);
          map.put("Underlay", i++);
          map.put("FillWholePage", i++);
          map.put("CanCrossPage", i++);
          map.put("Label", i++);
          map.put("OnNewPage", i++);
          map.put("BranchIdx", i++);
          //background
          map.put("BackgroundType", i++);
          map.put("BGTransparency", i++);
          map.put("BGGradientStyle", i++);
          map.put("BGGradientStartColor", i++);
          map.put("BGGradientEndColor", i++);
          map.put("BGGradientStartX", i++);
          map.put("BGGradientStartY", i++);
          map.put("BGGradientEndX", i++);
          map.put("BGGradientEndY", i++);
          map.put("BGTextureStyle", i++);
          map.put("BGTextureBackground", i++);
          map.put("BGTextureForeground", i++);
          map.put("BGImgSrc", i++);
          map.put("BGImgLayout", i++);
          map.put("BGImgSecX", i++);
          map.put("BGImgSecY", i++);
          map.put("BGImgSecW", i++);
          map.put("BGImgSecH", i++);
          indecialMapCache = map;
        }
      }
    }
    return indecialMapCache;
  }

  private void initBackground(){
    branchIdx = new JetNumber(this, "BranchIdx", -1);
    mergeToNextPanel = new JetBoolean(this, "MergeToNextPanel", false);
    //background
    backgroundType = new JetEnumeration(this, "BackgroundType", 124);
    backgroundType.set(new Integer(0));
    backgroundTransparency = new JetNumber(this, "BGTransparency", 0);
    //gradient
    gradientStyle = new JetEnumeration(this, "BGGradientStyle", 43);
    gradientStyle.set(new Integer(0));
    // Colour defaults: the gradient runs blue to red, and the texture is white background with
    // black foreground.
    gradientColors[0] = new JetColor(this, "BGGradientStartColor",Color.BLUE,true);
    gradientColors[1] = new JetColor(this, "BGGradientEndColor",Color.RED,true);
    gradientPositions[0] = new JetNumber(this, "BGGradientStartX",0);
    gradientPositions[1] = new JetNumber(this, "BGGradientStartY",0);
    gradientPositions[2] = new JetNumber(this, "BGGradientEndX",100);
    gradientPositions[3] = new JetNumber(this, "BGGradientEndY",100);
    //texture
    textureStyle = new JetEnumeration(this, "BGTextureStyle", 96);
    textureStyle.set(new Integer(0));
    textureColors[0] = new JetColor(this, "BGTextureBackground",Color.WHITE,true);
    textureColors[1] = new JetColor(this, "BGTextureForeground",Color.BLACK,true);
    //background image
    bgImage = new JetImgProperty(this, "BGImgSrc");
    bgImageLayout = new JetEnumeration(this, "BGImgLayout", 49);
    bgImageLayout.set(new Integer(0));
    bgImageSection[0] = new JetNumber(this, "BGImgSecX", 0);
    bgImageSection[1] = new JetNumber(this, "BGImgSecY",100);
    bgImageSection[2] = new JetNumber(this, "BGImgSecW", 100);
    bgImageSection[3] = new JetNumber(this, "BGImgSecH",100);
  }

  private void initUnused(){
  }

    private static HashVector propGrpsDescCache=null;

    @Override
    public HashVector getPropGrpsDesc() {
      // Only editable objects get a description; others receive null. The edited table is cached
      // statically and the same instance is returned to every later caller, so callers must not
      // alter it.
      if (bEditable) {
        if(propGrpsDescCache!=null) return propGrpsDescCache;
        propGrpsDescCache=duplicatePropGrpsDesc( super.getPropGrpsDesc() );
        List newl;
        if(propGrpsDescCache==null)
          propGrpsDescCache = new HashVector();

        newl = (List) propGrpsDescCache.get("Others");
        newl.add("Label");
        newl.add("OnNewPage");
        newl.add("Underlay");
        newl.add("CanCrossPage");
        newl.add("SuppressBlankSection");
        newl.add("FillWholePage");
        newl.add("ShowBottomLine");
        // MergeToNextPanel goes right after ExportToXLS. When that name is absent, indexOf gives
        // -1 and it goes first.
        newl.add(newl.indexOf("ExportToXLS")+1, "MergeToNextPanel");

        // Each remove drops one occurrence, so up to two position entries leave the group.
        newl.remove("position");
        newl.remove("position");

        newl = (List) propGrpsDescCache.get("Geometry");
        newl.remove("X");
        newl.remove("Y");
        // Besides X and Y leaving Geometry, the whole Excel group is dropped.
        propGrpsDescCache.remove("Excel");
        String acb = "Accessibility";
        newl = (List)propGrpsDescCache.get(acb);
        newl.add("ExternalID");
        newl.add("ExternalStyle");
        newl.add("Lang");
        // The extended Accessibility list is removed and put back under the same key.
        propGrpsDescCache.remove(acb);
        propGrpsDescCache.put(acb, newl);

        return propGrpsDescCache;
      } else {
        return null;
      }
    }

    /**
     * 获得背景类型
     * @return int 背景类型值
     */
    public int getBackgroundType(){
      return backgroundType.intValue();
    }
    /**
     * 得到透明度对象
     * @return JetNumber
     */
    public JetNumber getBackgroundTranpercentProperty(){
      return backgroundTransparency;
    }

    /**
     * 得到渐变类型
     * @return int
     */
    public int getGradientStyle(){
      return gradientStyle.intValue();
    }

    /**
     * 得到渐变属性的颜色属性的引用对象
     * @return JetColor[]
     */
    public JetColor[] getGrandientColorProperties(){
      // Returns the internal array, with index 0 the start colour and 1 the end colour.
      return gradientColors;
    }

    /**
     * 得到渐变属性的坐标引用
     * @return JetNumber[]
     */
    public JetNumber[] getGrandientPosProperties(){
      // Internal array in start X, start Y, end X, end Y order.
      return gradientPositions;
    }

    /**
     * 得到纹理背景色属性
     * @return JetColor
     */
    public JetColor getTextureBackgroundProperty(){
      return textureColors[0];
    }

    /**
     * 得到纹理前景色属性
     * @return JetColor
     */
    public JetColor getTextureForegroundProperty(){
      return textureColors[1];
    }

    /**
     * 得到纹理类型
     * @return int
     */
    public int getTextureStyle(){
      return textureStyle.intValue();
    }

    /**
     * 得到背景图片属性
     * @return JetImgProperty
     */
    public JetImgProperty getBgImageProperty(){
      return bgImage;
    }

    /**
     * 得到背景图片布局类型值
     * @return int
     */
    public int getBgImageLayout(){
      return bgImageLayout.intValue();
    }

    public JetNumber[] getBackgroundImageSection(){
      // Internal array in X, Y, W, H order.
      return bgImageSection;
    }

}
