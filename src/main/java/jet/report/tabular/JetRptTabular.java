/*
 * Represents a grid-style tabular report object and builds a layout model (Tabular) from its
 * children: a rows element, a columns element, and tabular cells that each cover a rectangle of
 * grid cells. The model is cached in tabularFrame. afterInit builds it, and the private
 * tabularFrame() accessor builds it on first use if it is still null, so every size and distance
 * query reads the same model. initFields creates the property fields. getIndecialMap and
 * getPropGrpsDesc extend the parent's property index and property groups, each through a static
 * cache shared by all instances.
 */
package jet.report.tabular;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import jet.controls.JetBoolean;
import jet.controls.JetNumber;
import jet.controls.JetUnitNumber;
import jet.report.JetRptDataContainer;
import jet.reportLogic.objectLogic.tabularLogic.Columns;
import jet.reportLogic.objectLogic.tabularLogic.GridCell;
import jet.reportLogic.objectLogic.tabularLogic.GridColumn;
import jet.reportLogic.objectLogic.tabularLogic.GridRow;
import jet.reportLogic.objectLogic.tabularLogic.Rows;
import jet.reportLogic.objectLogic.tabularLogic.Tabular;
import jet.reportLogic.objectLogic.tabularLogic.TabularCell;
import jet.reportLogic.objectLogic.tabularLogic.TabularTree;
import jet.util.HashVector;
import jet.util.IntVector;

public class JetRptTabular extends JetRptDataContainer
{
	 /**
	  * Index positions in the array returned by getBorderSpacing: vertical spacing is at 0 and
	  * horizontal spacing at 1.
	  */
	 public static final int VBORDERSPACING = 0;
	  public static final int HBORDERSPACING = 1;
 
	  /**
	   * Cached layout model. It is null until afterInit or the first tabularFrame() call, and it
	   * is replaced by each parseTabularFrame or setTabularFrame call.
	   */
	  private Tabular tabularFrame = null;
	  
	  public JetNumber columnNumber;
	  public JetNumber rowNumber;   
	  public JetBoolean verticalAutoSize;
	  public JetBoolean horizontalAutoSize;
	  public JetBoolean horizontal;
	  public JetBoolean borderCollapse;
	  public JetUnitNumber vBorderSpacing, hBorderSpacing;
 /**
  * initFields runs first so the property fields exist before anything reads them.
  */
 public JetRptTabular() {
    initFields();
    setObjectType(46);
  }

  public void setEditable() {
    super.setEditable();
  }

  public void afterInit()
  {
	  // Builds the model from the children before the parent's afterInit runs, so later queries
	  // skip lazy parsing.
	  this.tabularFrame = parseTabularFrame();
	  super.afterInit();
  }
  
 
  public int[] getBorderSpacing()
  {
    int[] arrayOfInt = new int[2];
    arrayOfInt[0] = this.vBorderSpacing.getUnit();
    arrayOfInt[1] = this.hBorderSpacing.getUnit();
    return arrayOfInt;
  }

  public void setBorderSpacing(int v, int h)
  {
    this.vBorderSpacing.setUnitValue(v);
    this.hBorderSpacing.setUnitValue(h);
  }
  
  /**
   * Each call builds a new Tabular, stores it in the cache and returns it. The four border widths
   * come from the inherited border properties. A rows child and a columns child must exist,
   * because their getters return null otherwise.
   */
  public Tabular parseTabularFrame()
  {
      tabularFrame = new Tabular();
      tabularFrame.setBottomBorder(bottomBorderWidth.getUnit());
      tabularFrame.setTopBorder(topBorderWidth.getUnit());
      tabularFrame.setLeftBorder(leftBorderWidth.getUnit());
      tabularFrame.setRightBorder(rightBorderWidth.getUnit());

      int[] arrayOfInt = getBorderSpacing();

      //add rows' information
      Rows rows = tabularFrame.getRows();
      // Vertical border spacing becomes the spacing between rows, and horizontal spacing
      // (arrayOfInt[1]) becomes the spacing between columns.
      rows.vCellSpacing = arrayOfInt[0];

      Vector rptRows = getTabularRows().getRptGridRows();

      for(int i=0;i<rptRows.size(); i++)
      {
      	// Grid rows are added in the order the rows element holds them, each with its own height,
      	// so row index y here matches the index used by getGridCellHeightAt.
      	GridRow row = new GridRow(((JetRptGridRow)rptRows.elementAt(i)).rowHeight.get());
      	rows.add(row);
      }
      
      //add Columns' Information
      Columns columns = tabularFrame.getColumns();
      columns.hCellSpacing = arrayOfInt[1];

      Vector rptColumns  = getTabularColumns().getRptGridColumns();

      for(int i=0;i<rptColumns.size();i++)
      {
      	columns.add(new GridColumn(((JetRptGridColumn)rptColumns.elementAt(i)).columnWidth.get()));
      }

      //add tabularCell information
      JetRptTabularCell[] rptTabularCells = getTabularCells();

      for(int i=0;i<rptTabularCells.length; i++)
      {
      	// Each report cell becomes a TabularCell keyed by its id and holding one GridCell for
      	// every grid position it spans, as computed by getCells.
      	TabularCell tabularCell = new TabularCell(rptTabularCells[i].getTabularCellId());

	tabularFrame.markAddress(tabularCell.getAddress());

	GridCell[] gridCells =  getCells(rptTabularCells[i]);

	for(int j=0;j<gridCells.length; j++)
		tabularCell.addGridCell(gridCells[j]);

	tabularCell.setSons(rptTabularCells[i].getChildren());

	tabularFrame.addTabularCell(tabularCell);
      }
      
      return tabularFrame;
  }
  
  /*
   * get TabularRows out
   * */
  public JetRptTabularRows getTabularRows()
  {
    // Returns the first rows child. It returns null when there are no children or none of them
    // matches.
    Vector v = this.getChildren();
    JetRptTabularRows tmp = null;
    if (v != null)
    {
	for (int i = 0; i < v.size(); ++i)
		if (v.elementAt(i) instanceof JetRptTabularRows)
		return (JetRptTabularRows)v.elementAt(i);
    }
    return tmp;
  }

  
  /*
   * get TabularColumns out
   * */
  public JetRptTabularColumns getTabularColumns()
  {
    Vector v = this.getChildren();
    JetRptTabularColumns tmp = null;
    if (v != null)
    {
	for (int i = 0; i < v.size(); ++i)
		if (v.elementAt(i) instanceof JetRptTabularColumns)
		return (JetRptTabularColumns)v.elementAt(i);
    }
    return tmp;
  }


  /**
   * get Tabular Cells out
   */
   public JetRptTabularCell[] getTabularCells()
   {
      // Collects tabular cells in child order into a typed array. Unlike getTabularRows, this
      // method expects getChildren to be non-null.
      Vector v = this.getChildren();
      Vector tmpResult = new Vector();
      int rtn = 0;
	for (int i = 0; i < v.size(); ++i)
		if (v.elementAt(i) instanceof JetRptTabularCell)
		  tmpResult.add(v.elementAt(i));
    JetRptTabularCell[] result = new  JetRptTabularCell[tmpResult.size()];
    for(int i=0;i<tmpResult.size(); i++)
    {
    	result[i] =  (JetRptTabularCell)tmpResult.elementAt(i);
    }
    return result;
   }
   
   /**
    * get Integer-based TabualarCell ID
    */
   public IntVector getIntIDTabularCells()
   {
   	  // Returns the ids of the tabular cell children, in child order.
   	  Vector v = this.getChildren();
      IntVector tmpResult = new IntVector();
      int rtn = 0;
	for (int i = 0; i < v.size(); ++i)
		if (v.elementAt(i) instanceof JetRptTabularCell)
		  tmpResult.addElement(((JetRptTabularCell)v.elementAt(i)).getTabularCellId());
   
    
      return tmpResult;
   }
   
   public JetRptRowGroupSet getRowGroupSet()
   {
      Vector v = this.getChildren();
      JetRptRowGroupSet tmp = null;
      // Stops at the first row group set child. It returns null if there is none, and getRowGroups
      // then cannot call getChildren on it.
      for (int i = 0; i < v.size(); ++i)
      {
         if(v.elementAt(i) instanceof JetRptRowGroupSet)
     	 {
     	   tmp = (JetRptRowGroupSet)v.elementAt(i);
           break;
         }

      }
      return tmp;
   }

   public JetRptColumnGroupSet getColumnGroupSet()
   {
      Vector v = this.getChildren();
      JetRptColumnGroupSet tmp = null;

      for (int i = 0; i < v.size(); ++i)
      {
         if(v.elementAt(i) instanceof JetRptColumnGroupSet)
     	 {
     	   tmp = (JetRptColumnGroupSet)v.elementAt(i);
           break;
         }

      }

      return tmp;
   }
   
   public Vector getColumnGroups()
   {
   	// Requires a column group set child, because getColumnGroupSet returns null when there is
   	// none.
   	return getColumnGroupSet().getChildren();
   }


   public Vector getRowGroups()
   {
      return getRowGroupSet().getChildren();
   }
   
   public  Vector getTabularTree()
   {
   	 Vector rtn = new Vector();
   	 // Uses the cached model, parsing it if needed, and copies the tree's rows into a Vector in
   	 // index order 0..getRowSize()-1.
   	 TabularTree ttree = tabularFrame().generateTtree();
   	 
   	 for(int i =0;i<ttree.getRowSize(); i++)
   	 	rtn.add(ttree.getRow(i));
   	 	
   	 return rtn;
   }
   
   public String getRptCellInstName(int id)
   {
   	  // For example, instance name "Tabular1" and id 3 give "Tabular1@TCell3".
   	  return getInstName()+"@TCell"+id;
   }
   
   public JetRptTabularCell getTabularCell(String instName)
   {
     Vector v = getChildren();

     JetRptTabularCell tmpCell = null;
     int i = 0;
     // tmpCell can end up holding a non-matching cell even when the loop finds no match. The check
     // i < v.size() is therefore what decides between the match and null.
     for(i=0;i<v.size();i++)
     	if((v.elementAt(i) instanceof JetRptTabularCell)&&(((tmpCell=(JetRptTabularCell)v.elementAt(i)).getInstName()).equals(instName)))
     		break;
     return i < v.size() ? tmpCell : null;
   }
   
   
   public JetRptTabularCell getTabularCell(int cellId)
   {
     Vector v = getChildren();

     JetRptTabularCell tmpCell = null;
     int i = 0;
     // Same lookup as above, but compares cellId with the given id. The first matching child wins.
     for(i=0;i<v.size();i++)
     	if((v.elementAt(i) instanceof JetRptTabularCell)&&((tmpCell=(JetRptTabularCell)v.elementAt(i)).cellId.get()==cellId))
     		break;
     return i < v.size() ? tmpCell : null;
   }
   
   public int getAmountOfTabularCells()
   {
      return tabularFrame().getTabularCellAmount();
   }
   
   
   public GridCell[] getCells(JetRptTabularCell tc)
   {
   	 // Expands the cell's rectangle column by column. For example, startX=1, startY=2, width=2 and
   	 // height=2 give (1,2), (1,3), (2,2), (2,3). A zero width or height gives an empty array.
   	 int startX = tc.startX.get();
     int startY = tc.startY.get();
   	 int gridWidth = tc.gridWidth.get();
   	 int gridHeight = tc.gridHeight.get();

   	 GridCell[] cells = new GridCell[gridWidth*gridHeight];

     int j = 0;
    for(int x = startX;x<(startX+gridWidth);x++)
   	  for(int y = startY;y<(startY+gridHeight);y++)
   	  {
   	  	GridCell gridCell = new GridCell(x,y);
   	  	cells[j++] = gridCell;
      }

    return cells;
   }
   
  /* 
   * Return Tabular, parsing it on first use.
   */
   private Tabular tabularFrame()
   {
   	  // Lazy parse, so queries work even before afterInit has run.
   	  if(tabularFrame == null)
   	  	tabularFrame = parseTabularFrame();
        return tabularFrame;
   }
   
   /**
    * The given model answers all later queries until parseTabularFrame runs again.
    */
   public void setTabularFrame(Tabular frameParent)
   {
      tabularFrame = frameParent;	
   }
   
  
   public int getTabularHeight()
   {
       // The geometry getters below only delegate to the cached model. Each one parses the model
       // first if it is still null.
       return tabularFrame().getTabulaHeight();
   }
   
   public int getTabularWidth()
   {
   	  return tabularFrame().getTabularWidth();
   }
   
   public int getTabularCellWidth(int idTabularCell)
   {
       return tabularFrame().getTabularCellWidth(idTabularCell);	
   }
   
   public int getTabularCellHeight(int idTabularCell)
   {
       return tabularFrame().getTabularCellHeight(idTabularCell);	
   }
   public int getTabualrCellHorizontalDistance(int idTabularCell)
   {
       return tabularFrame().getTabualrCellHorizontalDistance(idTabularCell);	
   }
   public int getTabularCellVerticalDistance(int idTabularCell)
   {
       return tabularFrame().getTabularCellVerticalDistance(idTabularCell);	
   }
   
   /**
    * y is a grid row index and x is a grid column index, in the order the rows and columns
    * elements hold them.
    */
   public int getGridCellHeightAt(int y)
   {
     return tabularFrame().getRows().getGridRowHeightAt(y);
   }
   
	public int getGridCellWidthAt(int x)
	{
	  return tabularFrame().getColumns().getGridColumnWidthAt(x);
    }

public String getInstancePrefix()
  {
    return "Tabular";
  }

  /**
   * Built once and shared by every instance of this class.
   */
  private static HashMap indexMapCache = null;
  public HashMap getIndecialMap()
  {
    // Double-checked locking on the class object: the second null test inside the lock keeps a
    // racing thread from building the map twice.
    if (indexMapCache == null)
      synchronized (getClass())
      {
        if (indexMapCache == null)
        {
          HashMap map = new HashMap();
          HashMap superMap = super.getIndecialMap();
          map.putAll(superMap);

          // The new properties are numbered after the parent's. For example, if the parent map has
          // 40 entries, VerticalBorderSpacing gets 40 and columnNumber gets 47.
          int counter = superMap.size();
          map.put("VerticalBorderSpacing", counter++);
          map.put("HorizontalBorderSpacing", counter++);
          map.put("border-collapse", counter++);
          map.put("HorizontalAutoSize", counter++);
          map.put("rowNumber", counter++);
          map.put("Horizontal", counter++);
          map.put("VerticalAutoSize", counter++);
          map.put("columnNumber", counter++);
          indexMapCache = map;
        }
      }
    return indexMapCache;
  }

  private void initFields()
  {
    // These property names are the same keys used in getIndecialMap and getPropGrpsDesc.
    // VerticalAutoSize defaults to true, and the three other booleans default to false.
    columnNumber = new JetNumber(this, "columnNumber");
    rowNumber = new JetNumber(this, "rowNumber");
    verticalAutoSize = new JetBoolean(this, "VerticalAutoSize", true);
    horizontalAutoSize = new JetBoolean(this, "HorizontalAutoSize", false);
    horizontal = new JetBoolean(this, "Horizontal", false);
    borderCollapse = new JetBoolean(this, "border-collapse", false);
    vBorderSpacing = new JetUnitNumber(this, "VerticalBorderSpacing");
    hBorderSpacing = new JetUnitNumber(this, "HorizontalBorderSpacing");
  
  }

  /**
   * Built only on the first call made while bEditable is true. When bEditable is false the method
   * returns null.
   */
  private static HashVector propGrpsDescCache = null;
  public HashVector getPropGrpsDesc()
  {
    if (bEditable)
    {
      if (propGrpsDescCache != null)
        return propGrpsDescCache;

      propGrpsDescCache = duplicatePropGrpsDesc(super.getPropGrpsDesc());

      if (propGrpsDescCache == null)
        propGrpsDescCache = new HashVector();

      // Expects the parent's groups to contain an "Others" list. That list gains the two auto-size
      // properties and loses three inherited entries.
      List vOthers = (List)propGrpsDescCache.get("Others");
      vOthers.add("VerticalAutoSize");
      vOthers.add("HorizontalAutoSize");
      vOthers.remove("direction");
      vOthers.remove("SuppressedIfNoRecords");
      vOthers.remove("RecordLocation");
      
      String key = "Border";
      // The whole "Border" group is removed from this object's property groups.
      propGrpsDescCache.remove(key);
      
      key = "TOC";
      // A new "TOC" group is added, holding the anchor and anchor display value properties.
      List vTOC = new Vector(2);
      propGrpsDescCache.put(key, vTOC);
      vTOC.add("TOCAnchor");
      vTOC.add("AnchorDispValue");
      
      // move the Accessibility group to the end
      key = "Accessibility";
      List v = (List)propGrpsDescCache.get(key);
      propGrpsDescCache.remove(key);
      propGrpsDescCache.put(key, v);

      return propGrpsDescCache;
    }

    return null;
  }
  
}
