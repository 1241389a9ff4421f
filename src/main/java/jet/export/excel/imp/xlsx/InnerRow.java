/*
 * Holds one spreadsheet row as a doubly linked list of cells in ascending column order, and rows
 * chain to each other through nextRow and prevRow. lastCell is a cursor that insertions start
 * from, not always the tail. dump and skip use a binary form: the height, then type, column and
 * data for each cell, ending with 0xFF. load reads that form and merges the stored cells into
 * those already in memory. write emits the row as an xlsx row element. The int results of
 * setHeight, addCell, dump and load count new entries, with a set height counting as one.
 */
package jet.export.excel.imp.xlsx;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * 这个类用来存储写到硬盘的行，它保持了输入时的格式，并且加上了另一个
 * 指向本类的指针，以链表形式构成行的数据。如果一行直接到达硬盘，也保
 * 存有指向下一行的引用。
 */
class InnerRow
{
  /**
   * 与Excel里一行对应。
   */
  private int rowNum;

  /**
   * 行的高度。
   */
  private double height = -1;

  /**
   * 行内第一个单元格。
   */
  private Cell firstCell;

  /**
   * 最近访问的单元格。
   */
  private Cell lastCell;

  /**
   * 行的高度是否来自硬盘读入的数据。
   */
  private boolean customHeight = false;

  /**
   * 下一行的类，这样可以构成链表。
   */
  private InnerRow nextRow;

  /**
   * 上一行的类，构成反向链表。
   */
  private InnerRow prevRow;

  /**
   * 构建具有指定的行编号的InnerRow对象。
   *
   * @param rowNum 此行的编号。
   */
  public InnerRow(int rowNum)
  {
    this.rowNum = rowNum;
  }

  /**
   * 得到基于0的行编号。
   *
   * @return 行编号。
   */
  public int getRowNum()
  {
    return rowNum;
  }

  /**
   * 置下一行。
   */
  public void setNextRow(InnerRow row)
  {
    nextRow = row;
  }

  /**
   * 得到下一行。
   * @return 下一行。
   */
  public InnerRow getNextRow()
  {
    return nextRow;
  }

  /**
   * 置上一行。
   */
  public void setPrevRow(InnerRow row)
  {
    prevRow = row;
  }

  /**
   * 得到上一行。
   */
  public InnerRow getPrevRow()
  {
    return prevRow;
  }

  /**
   * 设置这行的高度。
   *
   * @param height 一行的高度。
   * @return 如果替换了原有的高度或高度无效，返回0，否则返回1。
   */
  public int setHeight(double height)
  {
    // The negated test also rejects NaN, since every comparison with NaN is false.
    if(!(height >= 0))
      return 0;
    // Returns 1 only for the first valid height; later heights replace it and return 0.
    if(this.height == -1)
    {
      this.height = height;
      customHeight = false;
      return 1;
    }
    else
    {
      this.height = height;
      customHeight = false;
      return 0;
    }
  }

  /**
   * 得到当前行的高度。
   *
   * @return 当前行的高度。
   */
  public double getHeight()
  {
    return this.height;
  }

  /**
   * 替换一个Cell。
   *
   * @param cell 替换现有的Cell。
   */
  private void replaceCell(Cell cell)
  {
    // A kept cell never replaces an unkept one, and the call is then ignored. Otherwise the new
    // cell takes lastCell's place in the links and becomes the cursor.
    if(cell.isKept() && !lastCell.isKept())
      return;
    Cell prev = lastCell.getPrev();
    Cell next = lastCell.getNext();
    if(prev == null)
      firstCell = cell;
    else
    {
      prev.setNext(cell);
      cell.setPrev(prev);
    }
    if(next != null)
    {
      next.setPrev(cell);
      cell.setNext(next);
    }
    lastCell = cell;
  }

  /**
   * 添加新Cell。
   *
   * @param cell 新Cell。
   * @return 如果替换了前一Cell，返回0，否则，返回1。
   */
  public int addCell(Cell cell)
  {
    short newColNum = cell.getColNum();
    if(lastCell == null)
    {
      firstCell = cell;
      lastCell = cell;
      return 1;
    }
    // The search starts at the cursor and walks toward the new column, so in-order additions take
    // one step each. With columns 2, 5, 9 and the cursor on 5, adding 7 walks to 9, stops because
    // 9 > 7, and links 7 between 5 and 9; adding 9 instead replaces that cell.
    short curColNum = lastCell.getColNum();
    if(curColNum == newColNum)
    {
      replaceCell(cell);
      return 0;
    }
    if(curColNum < newColNum)
    {
      Cell curCell = null;
      while(curColNum < newColNum)
      {
        curCell = lastCell.getNext();
        // Past the tail, so the new cell is appended.
        if(curCell == null)
        {
          cell.setPrev(lastCell);
          lastCell.setNext(cell);
          lastCell = cell;
          return 1;
        }
        else
        {
          curColNum = curCell.getColNum();
          lastCell = curCell;
        }
      }
      if(curColNum == newColNum)
      {
        replaceCell(cell);
        return 0;
      }
      else
      {
        // The cursor overshot to a larger column, so the new cell goes just before it.
        curCell = lastCell.getPrev();
        curCell.setNext(cell);
        cell.setPrev(curCell);
        cell.setNext(lastCell);
        lastCell.setPrev(cell);
        lastCell = cell;
        return 1;
      }
    }
    else
    {
      Cell curCell = null;
      while(curColNum > newColNum)
      {
        curCell = lastCell.getPrev();
        // Past the head, so the new cell becomes first.
        if(curCell == null)
        {
          lastCell.setPrev(cell);
          cell.setNext(lastCell);
          firstCell = cell;
          lastCell = cell;
          return 1;
        }
        else
        {
          curColNum = curCell.getColNum();
          lastCell = curCell;
        }
      }
      if(curColNum == newColNum)
      {
        replaceCell(cell);
        return 0;
      }
      else
      {
        // The cursor stopped on a smaller column, so the new cell goes just after it.
        curCell = lastCell.getNext();
        curCell.setPrev(cell);
        cell.setNext(curCell);
        cell.setPrev(lastCell);
        lastCell.setNext(cell);
        lastCell = cell;
        return 1;
      }
    }
  }

  /**
   * 将行的数据写到输出流。
   *
   * @param out 输出流。
   * @throws IOException 读写硬盘发生异常。
   */
  public int dump(DataOutput out) throws IOException
  {
    int size = 0;
    // A height of -1 is still written, so a reader can always read a double first; only a set
    // height adds to the count.
    if(height != -1)
      size++;
    out.writeDouble(height);
    Cell cursor = firstCell;
    while(cursor != null)
    {
      out.write(cursor.getCellType());
      out.writeShort(cursor.getColNum());
      cursor.dump(out);
      cursor = cursor.getNext();
      size++;
    }
    // 0xFF ends the row; read back as a signed byte it is -1, which ends the loops in skip and
    // load.
    out.write(0xFF);
    return size;
  }

  /** 跳过一行的数据
   * @param in 输入流
   * @throws IOException
   */
  public static void skip(DataInput in) throws IOException
  {
    //读取行高
    in.readDouble();
    //读取列数据
    byte type = in.readByte();
    // Each entry is a type byte, a column short, then type-specific data; an unknown type has only
    // its column consumed.
    while(type != -1)
    {
      in.readShort();
      switch(type)
      {
        case 0:
          BlankCellImp.skip(in);
          break;
        case 1:
          NumberCellImp.skip(in);
          break;
        case 2:
          LabelCellImp.skip(in);
          break;
        case 3:
          FormulaCellImp.skip(in);
          break;
        case 4:
          BooleanCellImp.skip(in);
          break;
        default:
          break;
      }
      type = in.readByte();
    }
  }

  /**
   * 从硬盘读入行。
   *
   * @param in 读取硬盘数据的输入流。
   * @throws IOException 读写硬盘发生异常。
   */
  public int load(DataInput in) throws IOException
  {
    int size = 0;
    // The temporary creates a linked set after this function.
    // At the end of this function, we will put this first cell of
    // temporary set into maintained cell set.
    double curHeight = in.readDouble();
    // A stored height is taken when the row already uses a stored height or has none yet; a height
    // set in memory through setHeight is kept.
    if(curHeight != -1)
    {
      if(customHeight)
        height = curHeight;
      else if(height == -1)
      {
        height = curHeight;
        customHeight = true;
        size++;
      }
    }

    int count = 0;
    Cell first = null;
    Cell last = null;
    short colNum;
    byte type = in.readByte();
    // Stored cells are first chained into a separate list, first to last, in stream order.
    while(type != -1)
    {
      colNum = in.readShort();
      Cell cell = null;
      switch(type)
      {
        case 0:
          cell = new BlankCellImp(rowNum, colNum);
          break;
        case 1:
          cell = new NumberCellImp(rowNum, colNum);
          break;
        case 2:
          cell = new LabelCellImp(rowNum, colNum);
          break;
        case 3:
          cell = new FormulaCellImp(rowNum, colNum);
          break;
        case 4:
          cell = new BooleanCellImp(rowNum, colNum);
          break;
        default:
          break;
      }
      cell.load(in);
      if(first == null)
        first = cell;
      else
      {
        last.setNext(cell);
        cell.setPrev(last);
      }
      last = cell;
      count++;
      type = in.readByte();
    }
    if(first == null)
      return size;
    // With no cells in memory, the loaded list is adopted. If the loaded cells all lie after the
    // in-memory tail, they are appended; if they all lie before the head, they are prepended.
    // Otherwise the two lists are merged by column.
    if(lastCell == null)
    {
      firstCell = first;
      lastCell = last;
      size += count;
    }
    else if(lastCell.getNext() == null && lastCell.getColNum() < first.getColNum())
    {
      lastCell.setNext(first);
      first.setPrev(lastCell);
      lastCell = last;
      size += count;
    }
    else if(firstCell.getColNum() > last.getColNum())
    {
      firstCell.setPrev(last);
      last.setNext(firstCell);
      firstCell = first;
      size += count;
    }
    else
    {
      // 注意：在合并的过程中采用的是覆盖写模式。
      Cell cur1 = firstCell;
      Cell cur2 = first;
      // On equal columns, a kept in-memory cell gives way to the loaded one; otherwise the
      // in-memory cell stays and the loaded one is dropped. Only loaded cells in columns missing
      // from memory add to size. For example, memory 1, 4 and loaded 2, 4 give 1, 2, 4, and the
      // cells add 1 to size.
      if(cur1.getColNum() < cur2.getColNum())
      {
        firstCell = cur1;
        cur1 = cur1.getNext();
      }
      else if(cur1.getColNum() > cur2.getColNum())
      {
        firstCell = cur2;
        cur2 = cur2.getNext();
        size++;
      }
      else
      {
        if(cur1.isKept())
          firstCell = cur2;
        else
          firstCell = cur1;
        cur1 = cur1.getNext();
        cur2 = cur2.getNext();
      }
      // lastCell tracks the merged tail while linking, so the cursor ends on the last cell.
      lastCell = firstCell;
      while(cur1 != null && cur2 != null)
      {
        if(cur1.getColNum() < cur2.getColNum())
        {
          lastCell.setNext(cur1);
          cur1.setPrev(lastCell);
          lastCell = cur1;
          cur1 = cur1.getNext();
        }
        else if(cur1.getColNum() > cur2.getColNum())
        {
          lastCell.setNext(cur2);
          cur2.setPrev(lastCell);
          lastCell = cur2;
          cur2 = cur2.getNext();
          size++;
        }
        else
        {
          if(cur1.isKept())
          {
            lastCell.setNext(cur2);
            cur2.setPrev(lastCell);
            lastCell = cur2;
          }
          else
          {
            lastCell.setNext(cur1);
            cur1.setPrev(lastCell);
            lastCell = cur1;
          }
          cur1 = cur1.getNext();
          cur2 = cur2.getNext();
        }
      }
      // Leftover cells are already chained, so only the first needs linking; the rest just move
      // lastCell to the tail, counting loaded ones.
      if(cur1 != null)
      {
        lastCell.setNext(cur1);
        cur1.setPrev(lastCell);
        lastCell = cur1;
        cur1 = cur1.getNext();
        while(cur1 != null)
        {
          lastCell = cur1;
          cur1 = cur1.getNext();
        }
      }
      else if(cur2 != null)
      {
        lastCell.setNext(cur2);
        cur2.setPrev(lastCell);
        lastCell = cur2;
        cur2 = cur2.getNext();
        size++;
        while(cur2 != null)
        {
          lastCell = cur2;
          cur2 = cur2.getNext();
          size++;
        }
      }
    }
    return size;
  }

  /**
   *将每行写入xml
   */

  public void write(XMLStreamWriter stream, Links links, Merges merges) throws
          IOException, XMLStreamException, XlsxDocumentException {

    stream.writeStartElement("row");
    // Row numbers are 0-based here and 1-based in the XML.
    stream.writeAttribute("r", String.valueOf(getRowNum() + 1));
    // Any set height is marked custom, whether it came from setHeight or from load.
    if(this.height != -1){
      stream.writeAttribute("ht", String.valueOf(this.height));
      stream.writeAttribute("customHeight", "1");
    }


    // Starting at -2 makes the flag true for a first cell at column 0 or above. Later cells get
    // true only after a column gap, so columns 0, 1, 3 give true, false, true.
    int CurColNum = -2;
    int CurHeight = -1;
    for(Cell cell = firstCell; cell != null; cell = cell.getNext()) {
      int thisColNum = cell.getCol();
      cell.write(stream, links, merges, CurColNum + 1 < thisColNum);
      CurColNum = thisColNum;
    }
    stream.writeEndElement();
  }

}
