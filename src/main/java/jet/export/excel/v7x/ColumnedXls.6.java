package jet.export.excel.v7x;

import com.mirevo.util.JRLog;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.datastream.DSChartPlatform;
import jet.datastream.DSContainer;
import jet.datastream.DSField;
import jet.datastream.DSGroup;
import jet.datastream.DSPicture;
import jet.datastream.DSSection;
import jet.datastream.DSTabular;
import jet.datastream.DSTabularCell;
import jet.datastream.JRObjectResult;
import jet.export.excel.api.DocumentException;

class ColumnedXls extends ExportToXls1
{
  private boolean cell = false;
  private Hashtable checkStop;
  
  // Lays the second grid over the first; when p is set, fields meeting in one cell are joined into a FieldContainer
  private Object[][] merge(Object[][] o1, Object[][] o2, boolean p)
  {
    if (o1 == null || o1.length == 0)
      return o2;
    if (o2 == null || o2.length == 0)
      return o1;
    int lx = o1.length;
    int l = lx;
    int lx2 = o2.length;
    // Widths come from row 0 of each grid, so every row of o1 and of o2 must be at least as long
    // as that grid's first row.
    int r = o1[0].length;
    int rx = r;
    int rx2 = o2[0].length;
    if (lx < lx2)
      lx = lx2;
    if (r < rx2)
      r = rx2;
    Object[][] o = new Object[lx][r];
    for (int i = 0; i < lx; ++i)
    {
      if (i < l)
      {
        System.arraycopy(o1[i], 0, o[i], 0, rx);
        
        if (i < lx2)
          for (int j = 0; j < rx2; ++j)
          {
            Object oo2 = o2[i][j];
            if (oo2 == null)
              continue;
            // With p set, a filled o1 cell is kept when the o2 object is neither a DSField nor a
            // FieldContainer.
            if (p)
            {
              Object oo1 = o[i][j];
              if (oo1 == null)
              {
                o[i][j] = oo2;
              }
              else if (oo2 instanceof DSField)
              {
                DSField dttext2 = (DSField)oo2;
                if (oo1 instanceof DSField)
                {
                  // Equal text, ignoring case, keeps the existing field alone, so duplicates are
                  // not joined.
                  if (!dttext2.toString().equalsIgnoreCase(oo1.toString()))
                  {
                    FieldContainer wcntx = new FieldContainer((DSField)oo1, dttext2.toString(),getIntPropertyByName(dttext2,"Width"));
                    o[i][j] = wcntx;
                    if (JRLog.isAd())
                      JRLog.print("The object(" + dttext2.toString() + ") has been merged to the object(" + oo1.toString() + ")");
                  }
                }
                else if (oo1 instanceof FieldContainer)
                {
                  FieldContainer wcnty = (FieldContainer)oo1;
                  if (JRLog.isAd())
                    JRLog.print("The object(" + dttext2.toString() + ") has been merged to the object(" + wcnty.getString() + ")");
                  // This adds to the container taken from o1, so the change is also seen through
                  // o1.
                  wcnty.addValue(dttext2.toString(),getIntPropertyByName(dttext2,"Width"));
                  o[i][j] = wcnty;
                }
                else
                  o[i][j] = dttext2;
              }
              else if (oo2 instanceof FieldContainer)
              {
                FieldContainer wcntx2 = (FieldContainer)oo2;
                if (oo1 instanceof DSField)
                {
                  FieldContainer wcntx = new FieldContainer((DSField)oo1, wcntx2.getString(), wcntx2.getWidth());
                  o[i][j] = wcntx;
                  if (JRLog.isAd())
                    JRLog.print("The object(" + wcntx2.getString() + ") has been merged to the object(" + oo1.toString() + ")");
                }
                else if (oo1 instanceof FieldContainer)
                {
                  FieldContainer wcnty = (FieldContainer)oo1;
                  wcnty.addValue(wcntx2.getString(), wcntx2.getWidth());
                  o[i][j] = wcnty;
                }
                else
                  o[i][j] = oo2;
              }
            }
            else
              o[i][j] = oo2;
          }
      }
      else
        System.arraycopy(o2[i], 0, o[i], 0, rx2);
    }
    return o;
  }
  
  /**
   * True only when p has all of the bits 4, 8 and 32 set (44) and the group flag is 1; jronr must
   * then be a DSGroup or the cast fails.
   */
  private boolean arraycopy(int p, JRObjectResult jronr)
  {
    if ((p & 44) != 44)
      return false;
    DSGroup dtgroup = (DSGroup)jronr;
    if (dtgroup.getFlag() == 1)
      return true;
    return false;
  }

  private Object arraycopy = null;
  
  /**
   * Same test as arraycopy, but for a group flag of -1.
   */
  private boolean asNotOneObject(int p, JRObjectResult jronr)
  {
    if ((p & 44) != 44)
      return false;
    DSGroup dtgroup = (DSGroup)jronr;
    if (dtgroup.getFlag() == -1)
      return true;
    return false;
  }
  
  private Hashtable asNotOneObject = null;
  private boolean black = true;
  // Resolves the real objects; objects of type 2564 are placed from the first such index on, in reverse order
  private JRObjectResult[] black(List ls)
  {
    int ls_size = ls.size();
    // An empty list gives null, not an empty array.
    if (ls_size == 0)
      return null;
    JRObjectResult[] jronrs = new JRObjectResult[ls_size];
    if (0 != 0)
    {
      for (int i = 0; i < ls_size; ++i)
      {
        jronrs[i] = getRealObject((JRObjectResult)ls.get(i));
      }
      return jronrs;
    }
    Vector tempjronrs = new Vector();
    int cell_start_row = -1;
    for (int i = 0; i < ls_size; ++i)
    {
      JRObjectResult jronr = getRealObject((JRObjectResult)ls.get(i));
      if (jronr.getObjectType() == 2564)
      {
        if (cell_start_row == -1)
        {
          cell_start_row = i;
        }
        tempjronrs.add(jronr);
      }
      else
      {
        jronrs[i] = jronr;
      }
    }
    // Objects of type 2564 go into consecutive slots from the first such index, last one first;
    // e.g. [X, A, B] with A and B of that type gives [X, B, A].
    for (int i = tempjronrs.size() - 1; i >= 0 ; --i)
    {
      jronrs[cell_start_row] = (JRObjectResult) tempjronrs.get(i);
      cell_start_row += 1;
    }
    return jronrs;
  }
  
  /**
   * Returns {x, y}, or {0, 0} when no branch matches, when a 64-type is not exactly 71, or when a
   * field does not start on line 0; bits are tested in this order, so a type with several goes to
   * the first match.
   */
  private int[] bookmarks(JRObjectResult jronr)
  {
    int[] row_cell = new int[]{0, 0};
    int jr_type = jronr.getObjectType();
    if ((jr_type & 32) == 32)
    {
      DSContainer dtc = (DSContainer)jronr;
      row_cell[0] = dtc.getX();
      row_cell[1] = dtc.getY();
    }
    else if ((jr_type & 512) == 512)
    {
      DSSection dts = (DSSection)jronr;
      row_cell[0] = dts.getX();
      row_cell[1] = dts.getY();
    }    
    else if ((jr_type & 64) == 64)
    {
      if (jr_type == 71)
      {
        DSChartPlatform dtsj = (DSChartPlatform)jronr;
        row_cell[0] = dtsj.getX();
        row_cell[1] = dtsj.getY();
      }
    }
    else if ((jr_type & 128) == 128)
    {
      DSPicture dtsjt = (DSPicture)jronr;
      row_cell[0] = dtsjt.getX();
      row_cell[1] = dtsjt.getY();
    }
    else if ((jr_type & 256) == 256)
    {
      DSField dttext = (DSField)jronr;
      if (dttext.getStartLine() == 0)
      {
        row_cell[0] = dttext.getX();
        row_cell[1] = dttext.getY();
      }
    }    
    return row_cell;
  }
  
  private long booleanValue = 0L;
  // Builds the cell grid of a tabular, expanding positions shared by several cells and cells that hold sub-grids
  private Object[][] booleanValue(DSTabular this4)
    throws JRStopEngineException, DocumentException
  {
    List oocol = this4.getChildren();
    int col_size = oocol.size();
    int row_max = 0;
    int col_max = 0;
    Vector oocolvec = new Vector();
    Hashtable h = new Hashtable();
    for (int i = 0 ; i < col_size ; ++i)
    {
       DSTabularCell dttc = (DSTabularCell) oocol.get(i);
       if (isExport(dttc))
       {
          int[] row_col = new int[2];
          row_col[0] = getHeight(dttc);
          row_col[1] = getHeaderInfo(dttc);
          // A negative row or column drops the cell; the log shows both values plus one.
          if(row_col[0] < 0 || row_col[1] < 0)
          {
            if(JRLog.isError(2))
              JRLog.error(2, 2402311, (row_col[0] + 1) + " * " + (row_col[1] + 1));
            continue;
          }
          if (row_col[0] > row_max)
          {
            row_max = row_col[0];
          }
          if (row_col[1] > col_max)
          {
             col_max = row_col[1];
          }
          // keep the cells sorted by row
          int s = oocolvec.size();
          int j;
          for (j = 0 ; j < s; ++j)
          {
            // Inserting before the first strictly greater row keeps cells of equal row in arrival
            // order.
            int[] row_colx = (int[])h.get(oocolvec.get(j));
            if (row_col[0] < row_colx[0])
            {  
              oocolvec.add(j, dttc);
              break;
            }
          }
          if (j == s)
          {
            oocolvec.add(dttc);
          }
          // The int[] values in h are changed in place by the shifts below, so every later pass
          // sees the updated positions.
          h.put(dttc, row_col);
      }
    }
    // Even with no exported cell the grid is at least 1x1, so oo[0] below exists.
    int row_size = row_max + 1;
    int col_sise = col_max + 1;
    col_size = oocolvec.size();
    Object[][] oo = new Object[row_size][col_sise];
    boolean endvector = false;
    for (int i = 0; i < col_size; ++i)
    {
      DSTabularCell dttc = (DSTabularCell) oocolvec.get(i);
      int[] temp = (int[])h.get(dttc);
      int temp_0 = temp[0];
      int temp_1 = temp[1];
      // Cells on the same position are gathered into a Vector; endvector records that an expansion
      // pass is needed.
      if (oo[temp_0][temp_1] == null)
      {
         oo[temp_0][temp_1] = dttc;
      }
      else if (oo[temp_0][temp_1] instanceof Vector)
      {
         Vector xxx = (Vector)oo[temp_0][temp_1];
         xxx.add(dttc);
         oo[temp_0][temp_1] = xxx;
         endvector = true;
      }
      else
      {
         Vector xxx = new Vector(2);
         xxx.add(oo[temp_0][temp_1]);
         xxx.add(dttc);
         oo[temp_0][temp_1] = xxx;
         endvector = true;
      }
    }
    if (endvector)
    {
       int row_off = 0;
       int col_off = 0;
       int col_max_off = 0;
       
       // Stepping by row_off + 1 skips the rows inserted by the expansion of row i.
       for (int i = 0; i < oo.length; i += row_off + 1)
       {
          if (row_off != 0)
          {
            // Rows were added by the previous grid row, so every cell from here down moves down by
            // that count.
            for (int i1 = i; i1 < oo.length; ++i1)
            {
              for (int j = 0; j < oo[i1].length; ++j)
              {
                 if (oo[i1][j] != null)
                 {
                    if (oo[i1][j] instanceof Vector)
                    {
                       Vector xxx = (Vector)oo[i1][j];
                       for (int k = 0 ; k < xxx.size(); ++k)
                       {
                         Object ddd = xxx.get(k);
                         int[] temp = (int[])h.get(ddd);
                         temp[0] += row_off;
                         h.put(ddd, temp);
                       }
                    }
                    else
                    {
                       Object ddd = oo[i1][j];
                       int[] temp = (int[])h.get(ddd);
                       temp[0] += row_off;
                       h.put(ddd, temp);
                    }
                 }
              }
            }
          }
          if (col_max_off > col_off)
             col_off = col_max_off;
           
          col_max_off = 0;
          row_off = 0;
          for (int j = 0; j < oo[i].length; ++j)
          {
             if (oo[i][j] instanceof Vector)
             {
                Vector xxx = (Vector)oo[i][j];
                Object[][] oov = cellcol(xxx);
                for (int k = 0; k < oov.length; ++k)
                {
                   for (int k2 = 0; k2 < oov[k].length; ++k2)
                   {
                      if (oov[k][k2] != null)
                      {
                         Object dd = oov[k][k2];
                         int[] temp = (int[])h.get(dd);
                         // Each cell of the sub-grid gets its offset inside the sub-grid added to
                         // the shared position.
                         temp[0] += k;
                         temp[1] += k2;
                         h.put(dd, temp);
                      }
                   }
                }
               Object[] xx = cell(oo, i, j, oov, row_off, col_off, col_max_off);
               oo = (Object[][])xx[0];
               int[] xx1 = (int[])xx[1];
               int col_add = xx1[1];
               // Skip the columns just inserted by the sub-grid.
               j += col_add;
               if (col_add != 0)
               {
                  for (int k = j + 1 + col_add; k < oo[i].length; ++k)
                  {
                     if (oo[i][k] != null)
                     {
                        if (oo[i][k] instanceof Vector)
                        {
                          Vector xx2 = (Vector)oo[i][k];
                          for (int k2 = 0; k2 < xx2.size(); ++k2)
                          {
                             Object oox = xx2.get(k2);
                             int[] txx = (int[])h.get(oox);
                             txx[1] += col_add;
                             h.put(oox, txx);
                          }
                        }
                        else
                        {
                           Object oox = oo[i][k];
                           int[] txx = (int[])h.get(oox);
                           txx[1] += col_add;
                           h.put(oox, txx);
                        }                        
                     }
                  }
                  col_max_off += col_add;
               }
               // cell() reports only the rows beyond those already added for this row, so row_off
               // ends as the tallest sub-grid's height minus one.
               row_off += xx1[0];
             }
          }
       }
    }
    Object[][] result = (Object[][])null;
    Object[][] oo1 = new Object[oo.length][oo[0].length];
    int col_len = row_size;
    int col_cur = col_sise;
    row_size = 0;
    col_sise = 0;
    int row_off = 0;
    int col_off = 0;
    for (int i = 0; i < oo.length; ++i)
    {
       // The previous grid row added rows, so cells in later rows move down by that count.
       if (row_size != 0)
       {
          for (int k = i; k < oo.length; ++k)
          {
             for (int k2 = 0; k2 < oo[k].length; ++k2)
             {
                 if (oo[k][k2] != null)
                 {
                    Object dd = oo[k][k2];
                    int[] temp = (int[])h.get(dd);
                    temp[0] += row_size;
                    h.put(dd, temp);
                 }
             }
          }
       }
       row_size = 0;
       row_off = 0;
       col_size = 0;
       col_sise = 0;
       for (int j = 0; j < oo[i].length; ++j)
       {
          // The previous cell widened this row, so later cells in the row move right by the extra
          // columns.
          if (row_off != 0)
          {
            for (int k = j; k < oo[i].length; ++k)
            {
               if (oo[i][k] != null)
               {
                  Object dd = oo[i][k];
                  int[] temp = (int[])h.get(dd);
                  temp[1] += row_off;
                  h.put(dd, temp);
               }
            }
          }
          row_off = 0;
          if (oo[i][j] == null)
             continue;
          // Every non-null entry must be a DSTabularCell here, or this cast fails.
          DSTabularCell dttc = (DSTabularCell)oo[i][j];
          // The position is read from h rather than from i and j, because h holds the positions
          // after every shift made above.
          int[] xx1 = (int[])h.get(dttc);
          int row_off2 = xx1[0];
          int col_off2 = xx1[1];
           Object[][] oo_temp = (Object[][])null;
           Object[][] oov = checkStop(dttc);
           // A null result leaves this position empty in the output grid.
           if (oov != null)
           {
              if (oov.length == 1 && oov[0].length == 1)
              {
                 oo1[row_off2][col_off2] = oov[0][0];
              }
              else
              {
                 // The names are reused here: col_size counts rows already added for this grid
                 // row, col_sise the columns added so far in it, col_off the widest such growth of
                 // any row, and row_off this cell's extra columns.
                 int row_len = oov.length - 1;
                 row_off = oov[0].length - 1;
                 int old_row_len = 0;
                 int old_col_len = 0;
                 if (col_size < row_len)
                 {
                    old_row_len = row_len - col_size;
                 }
                 if (row_len > row_size)
                 {
                    row_size = row_len;
                 }
                 col_sise += row_off;
                 if (col_sise > col_off)
                 {
                    old_col_len = col_sise - col_off;
                    col_off = col_sise;
                 }
                 col_len += old_row_len;
                 col_cur += old_col_len;
                 oo_temp = new Object[col_len][col_cur];
                 for (int ok = 0; ok < row_off2; ++ok)
                 {
                    System.arraycopy(oo1[ok], 0, oo_temp[ok], 0, oo1[ok].length);
                 }
                 for (int ok = row_off2 + col_size + 1; ok < oo1.length; ++ok)
                 {
                    System.arraycopy(oo1[ok], 0, oo_temp[ok + old_row_len], 0, oo1[ok].length);
                 }
                 int cell_row = 0;
                 for (cell_row = 0; cell_row < oov.length; ++cell_row)
                 {
                   if (cell_row == 0)
                   {
                      if (col_off2 != 0)
                      {
                         System.arraycopy(oo1[row_off2], 0, oo_temp[row_off2], 0, col_off2);
                      }
                      int rem = oo1[row_off2 + cell_row].length - col_off2 - 1;
                      if (rem > 0)
                      {
                         for (int ok = 1; ok <= rem; ++ok)
                         {
                            int ax = ok + col_off2;
                            if (oo1[row_off2][ax] != null)
                            {
                              oo_temp[row_off2][ax + oov[0].length - 1] = oo1[row_off2][ax];
                            }
                         }
                      }
                   }
                   else
                   {
                      if (cell_row <= col_size)
                      {  
                         if (oo1[cell_row + row_off2].length < col_off2 + 1)
                         {
                            int min_len = col_off2 + 1;
                         }
                         if (col_off2 != 0)
                         {
                            System.arraycopy(oo1[cell_row + row_off2], 0, oo_temp[cell_row + row_off2], 0, oo1[cell_row + row_off2].length);
                         }
                      }
                   }
                   System.arraycopy(oov[cell_row], 0, oo_temp[cell_row + row_off2], col_off2, oov[cell_row].length);
                 }   
                 for (int ok = cell_row + row_off2; ok < row_off2 + col_size + 1; ++ok)
                 {
                    System.arraycopy(oo1[ok], 0, oo_temp[ok], 0, oo1[ok].length);
                 }
                 oo1 = oo_temp;
                 col_size += old_row_len;                
              }
              oo_temp = null;
           }
        }
     }
     
     oocol = null;
     oocolvec.clear();
     h = null;
     oocolvec = null;

      return oo1;
  }
  
  // Puts the sub-grid oo2 in place of the cell at (row_off, col_off), growing the grid as needed;
  // returns the grid and {added rows, added columns, col_off2, col_max_off2}
  private Object[] cell(Object[][] oo1, int row_off, int col_off, Object[][] oo2, int row_off2, int col_off2, int col_max_off2)
  {
    Object[] result = new Object[2];
    int[] offset = new int[]{0, 0, col_off2, col_max_off2};
    result[1] = offset;
    // A null sub-grid leaves the grid as it is and reports no growth.
    if (oo2 == null)
    {
      result[0] = oo1;
      return result;
    }
    // A 1x1 sub-grid replaces the cell in place without growing the grid.
    if (oo2.length == 1 && oo2[0].length == 1)
    {
       oo1[row_off][col_off] = oo2[0][0];
    }
    else
    {
      int row_len = oo2.length - 1;
      int col_off_len = oo2[0].length - 1;
      int col_len = oo1.length;
      int col_cur = oo1[0].length;
      int old_row_len = 0;
      int old_col_len = 0;
      // Rows grow only by how much taller the sub-grid is than the rows already added for this
      // grid row; e.g. row_off2 1 and a 3-row sub-grid give row_len 2, so one new row.
      if (row_off2 < row_len)
      {
         old_row_len = row_len - row_off2;
         offset[0] = old_row_len;
      }
      // offset[1] is always the sub-grid width minus one, even when the grid needs fewer new
      // columns.
      offset[1] = col_off_len;
      col_off_len += col_off2;
      if (col_off_len > col_max_off2)
      {
         old_col_len = col_off_len - col_max_off2;
         col_max_off2 = col_off_len;
      }
      col_len += old_row_len;
      col_cur += old_col_len;
      Object[][] oo_temp = new Object[col_len][col_cur];
      for (int ok = 0; ok < row_off; ++ok)
      {
        System.arraycopy(oo1[ok], 0, oo_temp[ok], 0, oo1[ok].length);
      }
      // Rows below the band of this grid row move down by the rows added.
      for (int ok = row_off + row_off2 + 1; ok < oo1.length; ++ok)
      {
        System.arraycopy(oo1[ok], 0, oo_temp[ok + old_row_len], 0, oo1[ok].length);
      }
      int cell_row = 0;
      for (cell_row = 0; cell_row < oo2.length; ++cell_row)
      {
        if (cell_row == 0)
        {
           if (col_off != 0)
           {
              System.arraycopy(oo1[row_off], 0, oo_temp[row_off], 0, col_off);
           }
           int rem = oo1[row_off + cell_row].length - col_off - 1;
           if (rem > 0)
           {
             // The rest of the first row moves right by the sub-grid width minus one; e.g. [a, V,
             // b] with col_off 1 and a 2-wide sub-grid becomes [a, s00, s01, b].
             System.arraycopy(oo1[row_off], col_off + 1, oo_temp[row_off], col_off + oo2[0].length, rem);
           }
        }
        else
        {
          if (cell_row <= row_off2)
          {  
            if (oo1[cell_row + row_off].length < col_off + 1)
            {
               int min_len = col_off + 1;
            }
            if (col_off != 0)
            {
               System.arraycopy(oo1[cell_row + row_off], 0, oo_temp[cell_row + row_off], 0, oo1[cell_row + row_off].length);
            }
          }
        }
        System.arraycopy(oo2[cell_row], 0, oo_temp[cell_row + row_off], col_off, oo2[cell_row].length);
      }
      // Rows of the band below the sub-grid's last row are copied unchanged.
      for (int ok = cell_row + row_off; ok < row_off + row_off2 + 1; ++ok)
      {
        System.arraycopy(oo1[ok], 0, oo_temp[ok], 0, oo1[ok].length);
      }
      oo1 = oo_temp;
      row_off2 += old_row_len;
      oo_temp = null;
    }
    result[0] = oo1;
    return result;
  }

}
