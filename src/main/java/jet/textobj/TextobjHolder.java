/*
 * Implements the editing core of a rich-text box. It holds the parsed document tree (rtf), a
 * PageHolder layout tree built from it, a Caret and a CharSelection, and turns key, mouse,
 * clipboard and property requests into edits on the tree. Most edits stop the caret, record the
 * change on the UndoStack, change the Obj tree, call onCaretMoved to relayout (fully, or only
 * around the changed paragraphs) and notify the owner container, then restart the caret. Keys go
 * through a static table, indexed by key code plus modifier offset, into doAction. layoutGuard and
 * inputGuard block input during a layout or a mouse press, and static clipboard state is shared by
 * all instances.
 */
package jet.textobj;

import guitools.FindArgumentProducer;
import guitools.TextProducer;
import guitools.toolkit.Unit;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import jet.log.JRLogger;
import jet.report.JetRptField;
import jet.textobj.rtf.RTFParser;
import jet.util.Assertion;
import jet.util.CharBuf;
import jet.util.IntKeyHashtable;
import jet.util.JRInterruptedException;
import jet.util.MiscTools;
import jet.util.ObjBuf;

/**
 * 文本对象的核心实现，处理用户事件以及插入、删除等具体编辑操作；
 * 文本对象容器TextobjContainer负责与系统的联系，如刷新、重画等。
 */
public class TextobjHolder extends Holder implements TextProducer, ClipboardOwner {
  /**
   * 文本框内部边缘的空白宽度与高度
   */
  public final static int BBWIDTH = 5;
  /**
   * Of the methods here, only internalRect applies these two insets.
   */
  public final static int BBHEIGHT = 5;

  /**
   * 文本对象的数据
   */
  RtfDest rtf;

  /**
   * 布局锁，布局进行中为false
   */
  Boolean layoutGuard = new Boolean(true);
  /**
   * 输入锁，鼠标按下到释放期间为false
   */
  Boolean inputGuard = new Boolean(true);

  /**
   * While true, paint returns at once. setLockPaint(false) then relayouts and restarts the caret,
   * so several tree edits can be batched into a single redraw.
   */
  boolean lockPaint = false;

  /**
   * 整个文本对象的顶层排版器
   */
  PageHolder pageHolder;

  /**
   * 光标自身
   */
  Caret caret;

  /**
   * Left holder of the caret at the last updateCaretField call. A change requests a refresh, and
   * edit actions reset it to null so the next call always refreshes.
   */
  Holder lastLeftHolder = null;

  /**
   * Set and read only through the accessors below; the paint code in this class draws through
   * getBufGraphics instead.
   */
  Image backImg;
  Image bufImg;

  /**
   * 光标位置，在布局或光标移动后记录
   */
  int caretX, caretY;
  /**
   * 文本块的剪贴缓存
   */
  public static CharBlock clipboard = null;
  /**
   * 系统级剪贴板
   */
  public static Clipboard sysClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();

  /**
   * Used only to report failures when saving to or inserting from a file.
   */
  private static JRLogger logger = JRLogger.getLogger(TextobjHolder.class.getName());

  /**
   * 代表本地剪贴缓存有内容
   */
  public static boolean copyExist = false;

  /**
   * 选中区对象
   */
  CharSelection selection;
  /**
   * 文本框在内容显示区域(pageHolder)上的偏移坐标
   */
  int offsetX = 0, offsetY = 0;
  /**
   * 是否处于编辑状态
   */
  boolean editing = false;
  /**
   * 选中区由鼠标拖动或方向键扩张后置为true
   */
  boolean extendingSelection = false;
  /**
   * 为true时意味着有鼠标拖动操作。
   */
  boolean dragging = false;
  /**
   * 是否是插入模式，为true时按键是插入字符，为false时按键是替换字符
   */
  boolean insertMode = true;

  boolean bitmapFlag = false;

  Vector tempList = new Vector();

  String nullRtf = " ";

  /**文本框容器Container*/
  TextobjContainer owner;

  /**
   * Copied from pageHolder.layoutOk after every full or partial layout. While false, layoutInvalid
   * reports true, so paint, typing and doAction do nothing.
   */
  private boolean layoutOk = true;

  boolean readOnly = false;//只读方式flag，默认是编辑方式(即false)

  boolean autoFit = false;//是否自动适应数据，默认是false

  /**
   * Field owning the caret's character, or shared by both selection ends, at the last
   * updateCaretField call. owner.fieldChanged fires only when this changes, and exitEditStatus
   * clears it.
   */
  FieldDest lastField = null;

  Dimension sizeHint = null;

  /**
   * Edits bracket their changes with beginGroup and endGroup, record the affected range, and
   * commit. undo(n) and redo(n) call the stack n times.
   */
  UndoStack undoStack = new UndoStack();

  public void setBackImg(Image backImg) {
    this.backImg = backImg;
  }

  public Image getBackImg() {
    return backImg;
  }

  public void setBufImg(Image bufImg) {
    this.bufImg = bufImg;
  }

  public Image getBufImg() {
    return bufImg;
  }

  /**
   * 构造器，文本框是TextobjContainer的子成员。
   */
  public TextobjHolder(TextobjContainer owner) {
    // Binds the undo stack to this holder and gives the owner component a text cursor. No document
    // is attached until setRtf runs, and most methods dereference rtf, pageHolder, caret and
    // selection without checking them.
    this.owner = owner;
    undoStack.setHolder(this);
    owner.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
  }

  public void setOwner(TextobjContainer owner) {
    // Rebinds to another container without touching the document, caret or undo stack.
    this.owner = owner;
    owner.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
  }

  public TextobjContainer getOwner() {
    return owner;
  }

  /**
   * 锁定绘制；解锁时重新排版并重启光标。
   */
  public void setLockPaint(boolean lockFlag) {
    // Callers pair true and false around multi-step edits, as setTabLeader and
    // overwriteChrAfterCaret do. Every false call costs a full relayout, even when nothing
    // changed.
    lockPaint = lockFlag;
    if (!lockFlag) {
      stopCaret();
      onCaretMoved(null, null, null, null);
      startCaret();
    }
  }

  public boolean getLockPaint() {
    return lockPaint;
  }

  /**
   * 设置只读模式
   */
  public void setReadOnlyMode() {
    // readOnly blocks keyTyped and the edit actions in doAction; cursor moves and selection still
    // work.
    readOnly = true;
  }

  /**
   * 设置只读模式
   */
  public void setReadOnlyMode(boolean readOnly) {
    this.readOnly = readOnly;
  }

  public void setBackground(Color clr) {
    // Stores the colour in the view (norBkground) and also as a string in the document's
    // docfmt.docbk, so the document itself carries it.
    norBkground = clr;
    ((DocObj)rtf.getHead()).setPropValue("docfmt.docbk",
        MiscTools.mapColorToString(clr), rtf);
    owner.needRefresh();
    // Before setRtf has built a page, there is no layout tree to update.
    if (pageHolder == null) {
      return;
    }
    pageHolder.norBkground = norBkground;
    // Every layout node caches its own background, so the colour is pushed down through each
    // paragraph, line, tab and text holder.
    ParaHolder tp;
    tp = (ParaHolder)pageHolder.getHead();
    while (tp != null) {
      LineHolder lp = (LineHolder)tp.getHead();
      while (lp != null) {
        TabHolder tab = (TabHolder)lp.getHead();
        while (tab != null) {
          TextHolder mom = (TextHolder)tab.getHead();
          while (mom != null) {
            mom.norBkground = norBkground;
            mom = (TextHolder)mom.getNext();
          }
          tab.norBkground = norBkground;
          tab = (TabHolder)tab.getNext();
        }
        lp.norBkground = norBkground;
        lp = (LineHolder)lp.getNext();
      }
      tp.norBkground = norBkground;
      tp = (ParaHolder)tp.getNext();
    }
  }

  public Color getBackground() {
    return norBkground;
  }

  /**
   * 设置选择区中制表符的引导线（即样式）
   * @param str String
   */
  public void setTabLeader(String str) {
    // The property snapshot is recorded in a group of its own before any tab is changed.
    undoStack.beginGroup();
    undoStack.recordProp("tabdef.tablead");
    undoStack.endGroup();
    // Maps the leader string to a tablead code: '.' gives 1, '-' gives 2, '_' gives 3 and '='
    // gives 5. Any other string gives 0, which resets each tab to its default.
    int tabLeader = 0;
    if (str.equals(".")) {
      tabLeader = 1;
    } else if (str.equals("-")) {
      tabLeader = 2;
    } else if (str.equals("_")) {
      tabLeader = 3;
    } else if (str.equals("=")) {
      tabLeader = 5;
    }

    // Without a marked selection nothing changes, yet this lock and the unlock at the end still
    // force a full relayout.
    setLockPaint(true);
    // 处理选择区内各段落中的制表符
    if (selection != null && selection.isMarked()) {
      ParObj startPar = selection.start.getParObj();
      ParObj endPar = selection.end.getParObj();

      // Walks the paragraphs from the selection's first to its last. The first paragraph starts at
      // the selection's right char point, the last stops at its left char point, and middle
      // paragraphs are taken whole.
      for (Obj par = startPar; true; par = (Obj)par.getNext()) {
        Obj startObj, endObj;
        if (par == startPar) {
          startObj = selection.start.getRightCharPointTemp().getObj();
        } else {
          startObj = (Obj)((ParObj)par).getHead();
        }

        if (par != endPar) {
          endObj = (Obj)((ParObj)par).getTail();
        } else {
          endObj = selection.end.getLeftCharPointTemp().getObj();
        }

        applyTabLeader(startObj, endObj, tabLeader);
        if (par == endPar) {
          break;
        }
      }
    }

    setLockPaint(false);
  }

  private void applyTabLeader(Obj startObj, Obj lastObj, int tabLeader) {
    // Tab definitions come from the owning paragraph's parfmt.tabdefs; a paragraph without any is
    // left alone.
    ObjVect va = (ObjVect)startObj.getOwner().getObjValue("parfmt.tabdefs");
    ObjBuf buf = va.getSubObjs();
    if (buf.size() == 0) {
      return;
    }
    // Index of the tab definition to start from; -1 is treated as 0.
    int tabOffset = TextHolder.getTabIndex(startObj, this);
    if (tabOffset == -1) {
      tabOffset = 0;
    }
    Obj nextObj;
    int ith = 0;
    // Each tab object takes the next definition, wrapping round with the modulo. The walk stops
    // after buf.size() tabs or at lastObj. For example, with 3 definitions and tabOffset 2,
    // successive tabs use definitions 2, 0 and 1, and then the loop ends.
    for (Obj obj = startObj; true; obj = nextObj) {
      if (Obj.isTab(obj)) {
        Obj tab = (Obj)buf.objAt((tabOffset + ith) % buf.size());
        if (tabLeader == 0) {
          tab.resetToDef("tablead");
        } else {
          tab.setIntValue("tablead", tabLeader);
        }

        ith++;
        if (ith >= buf.size()) {
          break;
        }
      }
      if (obj == lastObj) {
        break;
      }
      nextObj = (Obj)obj.getNext();
    }
  }

  public boolean isTextEmpty() {
    // Follows document, section, first paragraph and first object in turn; a missing level means
    // empty.
    TextObj tobj = (TextObj)rtf.getHead();
    if (tobj == null) {
      return true;
    }

    TextObj secObj = (TextObj)tobj.getHead();
    if (secObj == null) {
      return true;
    }
    // More than one paragraph counts as content, even if each paragraph is blank.
    if (secObj.size() > 1) {
      return false;
    }
    TextObj firstPar = (TextObj)secObj.getHead();
    if (firstPar == null) {
      return true;
    }
    Obj par = (Obj)firstPar.getHead();
    if (par == null) {
      return true;
    }
    // A single paragraph holding only one object counts as empty; two or more objects count as
    // text.
    if (par.getNext() == null) {
      return true;
    }

    return false;
  }

  public boolean canBeEditedContent() {
    return true;
  }

  /**
   * 在既定大小的基础上将左、右、上、下各收缩BBWIDTH或BBHEIGHT
   */
  public Rectangle internalRect() {
    // The origin is reset to (0, 0), so the rectangle is in the holder's own coordinates. grow(-5,
    // -5) shrinks each side; for example, 200 by 100 bounds become x 5, y 5, width 190, height 90.
    Rectangle r = getBounds();
    r.setLocation(0, 0);
    r.grow( -BBWIDTH, -BBHEIGHT);
    return r;
  }

  /**
   * 在文本框边界的基础上收缩页边空白。
   */
  public Rectangle validRect() {
    // Margins are stored in twips in docfmt and converted to screen pixels. The width loses both
    // the left and the right margin. For example, width 200 with margl and margr each converting
    // to 10 gives x 10 and width 200 - (10 + 10) = 180.
    Rectangle r = getBounds();
    Obj docObj = ((Obj)rtf.getHead()).getObjValue("docfmt");

    r.y = twipToScreen(docObj.getIntValue("margt"));
    r.x = twipToScreen(docObj.getIntValue("margl"));
    r.width -= twipToScreen(docObj.getIntValue("margr")) + r.x;
    r.height -= twipToScreen(docObj.getIntValue("margb")) + r.y;
    // A zero margin becomes 1 and the extent shrinks by 1, so the far edge stays where it was.
    if (r.y == 0) { //留出绘制光标的位置
      r.y = 1;
      r.height -= 1;
    }
    if (r.x == 0) {
      r.x = 1;
      r.width -= 1;
    }
    return r;
  }

  public Dimension getContentSize() {
    return pageHolder.getContentSize();
  }

  /**
   * 格式化文本块需要的最小尺寸
   */
  public Dimension minimumSize() {
    // Fixed at 100 by 50 pixels, whatever the content.
    return new Dimension(100, 50);
  }

  public void setRtf(RtfDest _rtf) {
    // Fields registered by the previous document are unregistered from it first.
    if (rtf != null) {
      Vector v = rtf.getFldDests();
      if (v != null) {
        for (int i = 0; i < v.size(); i++) {
          rtf.removeFieldDest((FieldDest)v.elementAt(i));
        }
      }
    }

    // From here on, isParsed() reports true.
    parsed = true;
    rtf = _rtf;
    rtf.setTextobjHolder(this);

    // A fresh PageHolder replaces any old layout tree. The resolution is set on the document
    // before pageHolder.setRtf reads it.
    pageHolder = new PageHolder();
    pageHolder.setParent(this);
    _rtf.setResolution(Unit.getResolution());
    pageHolder.setRtf(_rtf);

    // Each field of the new document is announced to the container.
    Vector v = _rtf.getFldDests();
    if (v != null) {
      for (int i = 0; i < v.size(); i++) {
        owner.fieldAdded((FieldDest)v.elementAt(i));
      }
    }

    // A caret that is still usable is reset to the start of the first line. Otherwise a new caret
    // is built at the current scroll offset.
    if (caret != null && caret.isAvailable()) {
      caret.setOffset(offsetX, offsetY);
      caret.lineIndex = 0;
      caret.savedLineIndex = 0;
      caret.paraOffset = 0;
      caret.savedParaOffset = caret.paraOffset;
    } else {
      caret = new Caret(this, offsetX, offsetY);
      caret.lineIndex = 0;
      caret.savedLineIndex = 0;
      caret.paraOffset = 0;
      caret.savedParaOffset = caret.paraOffset;
    }

    // Any old selection is discarded. setEditing(false) kills the caret unless the page is empty,
    // in which case setEditing changes nothing.
    selection = new CharSelection(this);
    owner.rtfDestChanged(_rtf);
    setEditing(false);
  }

  public void newRtf() {
    // Attaches the document built by RtfDest.buildNullRtf through the normal setRtf path.
    rtf = RtfDest.buildNullRtf();
    setRtf(rtf);
  }

  public void openRtfFile(String fname) {

    // A null name is ignored. A failure while parsing is dropped silently and leaves the current
    // document in place; only JRInterruptedException propagates.
    if (fname != null) {
      try {
        RTFParser tp = new RTFParser(fname, null);
        RtfDest _rtf = tp.rtf();

        // The version is set to 10 before attaching, as insertFile also does.
        _rtf.setVersion(10);
        setRtf(_rtf);
        stopCaret();
        onCaretMoved(null, null, null, null);
        startCaret();
      } catch (JRInterruptedException e) {
        throw e;
      } catch (Exception e) {
      }
    }
  }

  public void saveToRtf(File file) {
    // Writes the whole document through toRTF. Errors other than JRInterruptedException are only
    // logged.
    try {
      FileOutputStream fs = new FileOutputStream(file);
      DataOutputStream out = new DataOutputStream(fs);
      rtf.toRTF(out);
      fs.close();
    } catch (JRInterruptedException e) {
      throw e;
    } catch (Exception e) {
      if (logger.isErrorEnabled()) {
        logger.error("", e);
      }
    }
  }

  /**
   * 在光标处插入.txt或.rtf文件的内容
   * @param file File
   */
  public void insertFile(File file) {
    // The name's ending alone picks the path: .txt inserts one paragraph per line, .rtf is parsed
    // and merged with insertRtfAtCaret, and any other name is ignored. Matching is case-sensitive,
    // so 'A.TXT' is ignored.
    try {
      String path = file.getName();
      if (path.endsWith(".txt")) {
        BufferedReader in = new BufferedReader(new FileReader(file));
        insertPlainTextAtCaret(in);
        in.close();
      } else if (path.endsWith(".rtf")) {
        FileInputStream fs = new FileInputStream(file);
        RTFParser tp = new RTFParser(fs, null);
        RtfDest _rtf = tp.rtf();

        _rtf.setVersion(10);
        fs.close();
        insertRtfAtCaret(_rtf);
      }
    } catch (JRInterruptedException e) {
      throw e;
    } catch (Exception e) {
      if (logger.isErrorEnabled()) {
        logger.error("", e);
      }
    }
  }

  /**
   * 得到选中区对象。
   * @return CharSelection对象
   */
  public CharSelection getSelection() {
    return selection;
  }

  /**
   * 初始化参数对象为当前选中区或光标所在位置的格式。
   * @param paraObj 将要被初始化的参数对象的引用。
   */
  public void initInspObj(Obj paraObj) {
    // With a marked selection, the inspection object gets the first paragraph's parfmt merged with
    // each later paragraph's up to the selection end. chrfmt is merged the same way over every
    // leaf. mergeProps is given deep clones of the document's format objects.
    if (selection != null && selection.isMarked()) {
      ParObj startPar = selection.start.getParObj();
      ParObj endPar = selection.end.getParObj();

      //合并选中各段落的parfmt
      Obj parfmt = paraObj.getObjValue("parfmt");
      Obj startParfmt = startPar.getObjValue("parfmt");
      startParfmt.copyPropsTo(parfmt);
      parfmt.bindRtf(rtf);

      while (startPar != endPar) {
        startPar = (ParObj)startPar.getNext();
        Obj curObj = startPar.getObjValue("parfmt").deepClone();
        curObj.bindRtf(rtf);
        parfmt.mergeProps(curObj);
      }

      // If either selection end has no char point, the method returns before the chrfmt and docfmt
      // parts, leaving those values as they were.
      CharPoint startChar, endChar;
      startChar = selection.start.getRightCharPointTemp();
      if (startChar == null) {
        return;
      }
      Obj startObj = startChar.getObj();
      endChar = selection.end.getLeftCharPointTemp();
      if (endChar == null) {
        return;
      }
      Obj endObj = endChar.getObj();

      // When the selection is exactly one chr object, the pict property's type is set to 2 and
      // filled from the picture if that object holds one; otherwise the type is set to 0.
      if (startObj == endObj && startObj.isObj("chr")) {
        Obj chrObj = (Obj)((DLLBufable)startObj).getHead();
        Prop prop = paraObj.getProp("pict");
        if (chrObj.isObj("pict")) {
          prop.setType(2);
          ( (PictDest)chrObj).copyPropsTo(paraObj.getObjValue("pict"));
        } else {
          prop.setType(0);
        }
      }

      //合并选中各字符的chrfmt
      Obj chrfmt = paraObj.getObjValue("chrfmt");
      Obj curObj = startObj.getObjValue("chrfmt");
      curObj.copyPropsTo(chrfmt);
      chrfmt.bindRtf(rtf);

      while (startObj != endObj) {
        startObj = startObj.getNextLeaf();
        curObj = startObj.getObjValue("chrfmt").deepClone();
        curObj.bindRtf(rtf);
        chrfmt.mergeProps(curObj);
      }
    } else {
      //没有选中区，获取光标当前位置的格式
      Obj pf = caret.getParObj();
      pf.getObjValue("parfmt").copyPropsTo(paraObj.getObjValue("parfmt"));
      paraObj.getObjValue("parfmt").bindRtf(rtf);

      CharPoint cp;
      // At the page head there is no left character, so the format is read from the right.
      // Elsewhere it is read from the character before the caret.
      if (caret.isPageHead()) {
        cp = caret.getRightCharPointTemp();
      } else {
        cp = caret.getLeftCharPointTemp();
      }

      if (cp == null) {
        return;
      }
      Obj startObj = cp.getObj();
      Obj chrfmt = paraObj.getObjValue("chrfmt");

      Obj tempChrfmt = startObj.getObjValue("chrfmt");
      tempChrfmt.copyPropsTo(chrfmt);
      chrfmt.bindRtf(rtf);
    }
    //获取文档格式
    Obj docfmt = paraObj.getObjValue("docfmt");
    // The document format is always copied from the caret's document, with or without a selection.
    Obj tempObj = caret.getDocObj();
    Obj tempDocfmt = tempObj.getObjValue("docfmt");
    tempDocfmt.copyPropsTo(docfmt);
    docfmt.bindRtf(rtf);
  }

  public void changeProp(Obj chgObj, String propName) {
    // Records the change as a complete undo group of its own.
    changeProp(chgObj, propName, true, true);
  }

  /**
   * Marks paint calls made from this class: it is set true just before owner.paint or
   * owner.repaint and set false right after.
   */
  public boolean paintFromTxtobj = true;

  public void ownerPaint() {
    paintFromTxtobj = true;
    owner.paint();
    paintFromTxtobj = false;
  }

  public void changeProp(Obj chgObj, String propName, boolean startNewChange,
               boolean endNewChange) {

    // fullName prefixes the property with its format group for the undo record. For example,
    // chgObj 'chrfmt' with propName 'fs' records 'chrfmt.fs', while 'deff' stays bare.
    String fullName = propName;
    if (chgObj.isObj("docfmt") || chgObj.isObj("parfmt") ||
        chgObj.isObj("chrfmt") || chgObj.isObj("pict")) {
      fullName = chgObj.getName() + "." + propName;
    } else if (propName.equals("deff")) {
      fullName = propName;
    } else {
      Assertion.WARNING("unknown propname " + propName);
    }

    // The two flags let a caller merge several property changes into one undo group: start a group
    // on the first call and end it on the last.
    if (startNewChange) {
      undoStack.beginGroup();
    }

    undoStack.recordProp(fullName);

    if (endNewChange) {
      undoStack.endGroup();
    }

    Obj docObj = (Obj)rtf.getHead();
    SecObj secobj = (SecObj)((DocObj)docObj).getHead();

    //默认字体改变需要重新排版
    if (propName.equals("deff")) {
      rtf.setIntValue("deff", chgObj.getIntValue(propName));
      rtf.init();
      afterPropChanged();
      return;
    }

    if (chgObj.isObj("docfmt")) {
      // The background is touched only when the colour index changes. A negative index means no
      // colour and gives setBackground(null).
      if (propName.equals("docbk")) { //设置背景色
        int oldBk =
            docObj.getIntValue("docfmt" + "." + "docbk");
        int curBk = chgObj.getIntValue(propName);
        if (oldBk != curBk) {
          docObj.getObjValue("docfmt").copyPropValue(chgObj, propName);
          Color c = null;
          if (curBk > -1) {
            c = rtf.chrMtrcTmpl.getColor(curBk);
          }
          setBackground(c);
          owner.backgroundChanged(c, chgObj.getPropValue(propName, rtf));
          stopCaret();
          paintFromTxtobj = true;
          owner.paint();
          paintFromTxtobj = false;
          startCaret();
        }
        return;
      } else if (propName.equals("AutoFit")) {
        setAutoFit(chgObj.getBooleanValue(propName));
        if (!autoFit) {
          return;
        }
      } else {
        docObj.getObjValue("docfmt").copyPropValue(chgObj, propName);
      }
    } else if (chgObj.isObj("parfmt")) {
      // endPar comes from the character before the selection end, so a selection ending at the
      // very start of a paragraph leaves that paragraph's format alone.
      if (selection.isMarked() == true) {
        ParObj startPar = selection.start.getParObj();
        ParObj endPar = selection.end.getPrevChar().getParObj();

        while (true) {
          Obj parfmt = startPar.getObjValue("parfmt");
          parfmt.copyPropValue(chgObj, propName);
          if (startPar == endPar) {
            break;
          }
          startPar = (ParObj)startPar.getNext();
        }

      } else {
        caret.getParObj().getObjValue("parfmt").copyPropValue(chgObj, propName);
      }
    } else if (chgObj.isObj("chrfmt")) {
      if (selection.isMarked() == true) {
        // Called before the end objects are read, as applyProp also does.
        selection.splitOnEdge();

        Obj startObj = selection.start.getRightCharPointTemp().getObj();
        Obj endObj = selection.end.getLeftCharPointTemp().getObj();

        setLockPaint(true);

        while (true) {
          // A field is changed as a unit, through its result's chrfmt, and refreshed with
          // fieldUpdated. The walk then resumes from the field's showing object. If the selection
          // ends inside the same field, endObj is moved there so the loop stops.
          FieldDest field = startObj.getFldOwner();
          if (field != null) {
            owner.fieldChanged(field, chgObj, propName);
            Field _field = field.getField();
            Obj objRslt = _field.getRslt();

            Obj fmt = objRslt.getObjValue("chrfmt");
            if (fmt != null) {
              fmt.copyPropValue(chgObj, propName);
            }
            field.fieldUpdated(false);

            startObj = field.getShowing();
            if (field == endObj.getFldOwner()) {
              endObj = startObj;
            }
          } else if (startObj.isObj("kwd")) {
            if (startObj.getObjValue("chrfmt") != null) {
              startObj.getObjValue("chrfmt").copyPropValue(chgObj, propName);
            }
          } else {
            // Picture runs keep their format; other chr runs take the change.
            Obj obj = (Obj)((DLLBufable)startObj).getHead();
            if (obj.isObj("pict")) { //图片不处理
            } else {
              Obj fmt = startObj.getObjValue("chrfmt");
              if (fmt != null) {
                fmt.copyPropValue(chgObj, propName);
              }
            }
          }

          // Painting is unlocked only when the walk reaches endObj, and that unlock also
          // relayouts.
          if (startObj == endObj) {
            setLockPaint(false);
            break;
          }
          startObj = startObj.getNextLeaf();
        }

      } else {
        // Without a selection, the change goes to the field or word at the caret. The method
        // returns here and skips the common relayout further down.
        applyCharFormat(chgObj, propName);
        return;
      }
    } else if (chgObj.isObj("pict")) {
      // 直接设置选中图片的属性
      if (selection != null && selection.isMarked() == true) {
        Obj startObj = selection.start.getRightCharPointTemp().getObj();
        Obj endObj = selection.end.getLeftCharPointTemp().getObj();
        if (startObj == endObj && startObj.isObj("chr")) {
          ((PictDest) ( (DLLBufable)startObj).getHead()).setIntValue(propName,
              chgObj.getIntValue(propName));
        }
      }
    } else {
      Assertion.WARNING("unknown prop " + propName);
    }
    // Page margins and vertical alignment affect the whole layout, so they force a full relayout.
    // Other changes relayout only between the selection's neighbouring paragraphs.
    if (selection.isMarked() == true) {
      stopCaret();
      ParObj c2 = selection.getPrevPar();
      ParObj c3 = selection.getNextPar();
      if ("margt".equals(propName) || "margl".equals(propName) ||
          "margb".equals(propName) || "margr".equals(propName) ||
          "txtvalign".equals(propName)) {
        onCaretMoved(null, null, null, null);
      } else {
        onCaretMoved(selection.start, selection.end,
                     c2, c3);
      }

      startCaret();
    } else {
      afterPropChanged();
    }
  }

  /**
   * 没有选中区时，把字符格式应用到光标所在的单词或域上。
   */
  void applyCharFormat(Obj chgObj, String propName) {
    // A field to the left of the caret takes the change on its whole result, and nothing else is
    // touched.
    if (chgObj.isObj("chrfmt") && caret.getLeftCharPointSafe() != null) {
      FieldDest owner = caret.getLeftCharPointSafe().getObj().getFldOwner();
      if (owner != null) {
        this.owner.fieldChanged(owner, chgObj, propName);
        Field field = owner.getField();
        Obj objRslt = field.getRslt();
        Obj fmt = objRslt.getObjValue("chrfmt");
        if (fmt != null) {
          fmt.copyPropValue(chgObj, propName);
        }
        owner.fieldUpdated(false);
        return;
      }
    }

    // Otherwise the word around the caret is found. A word ends at a space, newline, tab or
    // non-positive char unit code. If the caret sits just before such a boundary, nothing changes.
    CharPoint cp1 = null, cp2 = null;
    char c = ' ';
    CharPoint cp = caret.getRightCharPointTemp();
    if (cp == null) {
      return;
    }
    int charUnitCode = cp.getCurCharUnit();
    if (charUnitCode <= 0 || (char)charUnitCode == c ||
        (char)charUnitCode == '\n' || (char)charUnitCode == '\t') {
      return;
    }
    //向后找到单词结束处
    cp1 = new CharPoint(cp);
    // cp1 walks forward and stops on the first boundary, so it ends just past the word.
    while (cp1.next()) {
      charUnitCode = cp1.getCurCharUnit();
      if (charUnitCode <= 0 || (char)charUnitCode == c ||
          (char)charUnitCode == '\n' || (char)charUnitCode == '\t') {
        break;
      }
    }

    cp = caret.getLeftCharPointSafe();
    if (cp == null) {
      return;
    }
    charUnitCode = cp.getCurCharUnit();
    if (charUnitCode <= 0 || (char)charUnitCode == c ||
        (char)charUnitCode == '\n' || (char)charUnitCode == '\t') {
      return;
    }
    //向前找到单词开始处
    cp2 = cp;
    // cp2 walks back until it hits a boundary, then steps forward one, so it rests on the word's
    // first character; at the page head it stops there. For example, with the caret between 'hel'
    // and 'lo' in 'say hello world', cp2 stops on 'h' and cp1 on the following space, so 'hello'
    // is selected.
    while (!cp2.isPageHead()) {
      cp2.prev();
      charUnitCode = cp2.getCurCharUnit();
      if (charUnitCode <= 0 || (char)charUnitCode == c ||
          (char)charUnitCode == '\n' || (char)charUnitCode == '\t') {
        cp2.next();
        break;
      }
    }

    CharSelection cs = null;
    // selectBetween builds a temporary selection only for applyProp, which cancels it at its end.
    cs = selectBetween(cp2, cp1, false);
    applyProp(cs, chgObj, propName);
  }

  /**
   * 属性改变后，重新排版并重启光标。
   */
  public void afterPropChanged() {
    stopCaret();
    onCaretMoved(null, null, null, null);
    startCaret();
  }

  /**
   * 文本对象是否处于选择状态
   * @return 有选择区即为真，否则为假
   */
  @Override
  public boolean isMarking() {
    return selection.isMarked();
  }

  public void setAutoFit(boolean autoFit) {
    // Turning autoFit on clears the scroll offsets and asks for a resize once a content size
    // exists. Turning it off leaves the size and offsets as they are.
    if (this.autoFit == autoFit) {
      return;
    }

    this.autoFit = autoFit;

    if (!autoFit) {
      return;
    }

    offsetX = 0;
    offsetY = 0;

    if (this.getContentSize() != null) {
      owner.needResize();
    }
  }

  public boolean getAutoFit() {
    return autoFit;
  }

  CharSelection selectBetween(CharPoint cp1, CharPoint cp2, boolean append) {
    // The caret is moved to cp1 and then cp2 only to drive the selection, and is then returned to
    // where it was. The anchor is cp2's left crack. append also sets extendingSelection.
    CharSelection cs = null;
    stopCaret();
    CharPoint caretPos = caret.getRightCharPointSafe();
    caret.moveTo(cp1);
    selection.begin(caret);
    caret.moveTo(cp2);
    selection.update(caret, false);
    caret.setAnchor(cp2.getLeftCrack());
    cs = selection;
    caret.moveTo(caretPos);
    startCaret();
    if (append) {
      this.extendingSelection = true;
    }
    return cs;
  }

  void applyProp(CharSelection cs, Obj chgObj, String propName) {
    // Does nothing without a marked selection. propName may carry its group prefix, so 'parfmt.li'
    // also routes to the paragraph branch even with another chgObj.
    if (cs == null || !cs.isMarked()) {
      return;
    }

    if (chgObj.isObj("parfmt") || propName.startsWith("parfmt")) {
      ParObj startPar = cs.start.getParObj();
      ParObj endPar = cs.end.getPrevChar().getParObj();

      while (true) {
        Obj parfmt = startPar.getObjValue("parfmt");
        parfmt.copyPropValue(chgObj, propName);
        if (startPar == endPar) {
          break;
        }
        startPar = (ParObj)startPar.getNext();
      }

    } else if (chgObj.isObj("chrfmt") || propName.startsWith("chrfmt")) {
      // Unlike changeProp, this loop does not skip picture runs: every leaf's chrfmt is written.
      cs.splitOnEdge();
      Obj startObj = cs.start.getRightCharPointTemp().getObj();
      Obj endObj = cs.end.getLeftCharPointTemp().getObj();

      while (true) {
        FieldDest field = startObj.getFldOwner();
        if (field != null) {
          owner.fieldChanged(field, chgObj, propName);
          Field _field = field.getField();
          Obj objRslt = _field.getRslt();

          Obj fmt = objRslt.getObjValue("chrfmt");
          if (fmt != null) {
            fmt.copyPropValue(chgObj, propName);
          }
          field.fieldUpdated(false);

          startObj = field.getShowing();
          if (field == endObj.getFldOwner()) {
            endObj = startObj;
          }
        } else {
          Obj fmt = startObj.getObjValue("chrfmt");
          fmt.copyPropValue(chgObj, propName);
        }
        if (startObj == endObj) {
          break;
        }
        startObj = startObj.getNextLeaf();
      }
    }

    if (cs != null && cs.isMarked()) {
      stopCaret();
      ParObj c2 = cs.getPrevPar(), c3 = cs.getNextPar();
      if ("margt".equals(propName) || "margl".equals(propName) ||
          "margb".equals(propName) || "margr".equals(propName)) {
        onCaretMoved(null, null, null, null);
      } else {
        onCaretMoved(cs.start, cs.end,
                     c2, c3);
      }

      // extendingSelection stays true after the relayout, but the selection itself is cancelled at
      // the end.
      this.extendingSelection = true;
      startCaret();
    } else {
      afterPropChanged();
    }

    selection.cancel();
  }

  /**
   * Set by setRtf and reported by isParsed.
   */
  boolean parsed = false;

  /**
   * 各种修饰键组合的键值偏移
   */
  public final static int Shift = 0x0100, Ctrl = 0x0200, Alt = 0x0400,
      Ctrl_Shift = 0x300, Alt_Shift = 0x500,
      Alt_Ctrl = 0x600,
      Alt_Ctrl_Shift = 0x700;

  /**
   * Largest key code that fits one 256-entry block of keyFuncMappingTable. The modifier offsets
   * above step in blocks of 0x100; for example, Shift + VK_LEFT is 0x100 + 37 = 293.
   */
  public final static int MaxKeyValue = 0xff;

  public final static char CHAR_UNDEFINED = (char) 0;

  /* Action definitions */
  public final static int
      ACT_MOVEOPERSTART = 100,
      ACT_MOVETOPAGEHOME = ACT_MOVEOPERSTART + 1,
      ACT_MOVETOPAGEEND = ACT_MOVEOPERSTART + 2,
      ACT_MOVETONEXTCRACK = ACT_MOVEOPERSTART + 3,
      ACT_MOVETOPREVCRACK = ACT_MOVEOPERSTART + 4,
      ACT_MOVETONEXTLINE = ACT_MOVEOPERSTART + 5,
      ACT_MOVETOPREVLINE = ACT_MOVEOPERSTART + 6,
      ACT_MOVETOLINEHOME = ACT_MOVEOPERSTART + 7,
      ACT_MOVETOLINEEND = ACT_MOVEOPERSTART + 8,
      ACT_MOVEOPEREND = ACT_MOVEOPERSTART + 99,

      ACT_MARKOPERSTART = 200,
      ACT_MARKTOPREVCRACK = ACT_MARKOPERSTART + 1,
      ACT_MARKTONEXTCRACK = ACT_MARKOPERSTART + 2,
      ACT_MARKTONEXTLINE = ACT_MARKOPERSTART + 3,
      ACT_MARKTOPREVLINE = ACT_MARKOPERSTART + 4,
      ACT_MARKTOLINEHOME = ACT_MARKOPERSTART + 5,
      ACT_MARKTOLINEEND = ACT_MARKOPERSTART + 6,
      ACT_MARKTOPAGEHOME = ACT_MARKOPERSTART + 7,
      ACT_MARKTOPAGEEND = ACT_MARKOPERSTART + 8,

      ACT_FIND = ACT_MARKOPERSTART + 9,
      ACT_FINDNEXT = ACT_MARKOPERSTART + 10,
      ACT_SELECTALL = ACT_MARKOPERSTART + 11,

      ACT_MARKOPEREND = ACT_MARKOPERSTART + 99,

      ACT_EDITOPERSTART = 300,

      ACT_PASTEATCARET = ACT_EDITOPERSTART + 2,
      ACT_COPYSELECTION = ACT_EDITOPERSTART + 3,
      ACT_CUTSELECTION = ACT_EDITOPERSTART + 4,
      ACT_INSERTTAB = ACT_EDITOPERSTART + 5,
      ACT_BACKSPACE = ACT_EDITOPERSTART + 6,
      ACT_SPLITPARA = ACT_EDITOPERSTART + 7,
      ACT_DELETECHR = ACT_EDITOPERSTART + 8,
      ACT_UNDO = ACT_EDITOPERSTART + 9,
      ACT_REDO = ACT_EDITOPERSTART + 10,

      ACT_TOGGLEFLD = ACT_EDITOPERSTART + 11,
      ACT_REPLACE = ACT_EDITOPERSTART + 12,

      ACT_PASTEFROMSYSTEMATCARET = ACT_EDITOPERSTART + 13,

      ACT_EDITOPEREND = ACT_EDITOPERSTART + 99,

      ACT_MISCOPERSTART = 400,

      ACT_DUMPRTF = ACT_MISCOPERSTART + 1,
      ACT_DUMPSELECTION = ACT_MISCOPERSTART + 2,
      ACT_DUMPMAINPAGE = ACT_MISCOPERSTART + 3,
      ACT_OVERWRITE = ACT_MISCOPERSTART + 4,
      ACT_DUMPRTFWITHPROP = ACT_MISCOPERSTART + 5,

      ACT_INSERTFILE = ACT_MISCOPERSTART + 6,
      ACT_SAVETORTF = ACT_MISCOPERSTART + 7,

      ACT_SHOWPROPERTIES = ACT_MISCOPERSTART + 8,

      ACT_MISCOPEREND = ACT_MISCOPERSTART + 99;

  /**
   * 表示该键没有映射动作，按普通字符处理
   */
  public final static int defaultKeyProcess = 500;

  /**
   * 键值（含修饰键偏移）到动作的映射表
   */
  public final static int[] keyFuncMappingTable = new int[256 * 8];
  static {
    // The table has 8 blocks of 256, one for each modifier combination from 0 to 0x700. Every
    // entry starts as defaultKeyProcess, so unmapped keys fall through to typing.
    int i;
    for (i = 0; i < 256 * 8; i++) {
      keyFuncMappingTable[i] = defaultKeyProcess;
    }
    // Plain and Ctrl variants share actions where both are mapped; for example, PageUp and
    // Ctrl+PageUp both go to the page start.
    keyFuncMappingTable[Ctrl + KeyEvent.VK_PAGE_UP] = ACT_MOVETOPAGEHOME;
    keyFuncMappingTable[Ctrl + KeyEvent.VK_PAGE_DOWN] = ACT_MOVETOPAGEEND;
    keyFuncMappingTable[Ctrl + KeyEvent.VK_HOME] = ACT_MOVETOPAGEHOME;
    keyFuncMappingTable[Ctrl + KeyEvent.VK_END] = ACT_MOVETOPAGEEND;
    keyFuncMappingTable[KeyEvent.VK_RIGHT] =
        ACT_MOVETONEXTCRACK;
    keyFuncMappingTable[KeyEvent.VK_LEFT] =
        ACT_MOVETOPREVCRACK;
    keyFuncMappingTable[KeyEvent.VK_DOWN] =
        ACT_MOVETONEXTLINE;
    keyFuncMappingTable[KeyEvent.VK_UP] = ACT_MOVETOPREVLINE;
    keyFuncMappingTable[KeyEvent.VK_HOME] = ACT_MOVETOLINEHOME;
    keyFuncMappingTable[KeyEvent.VK_END] = ACT_MOVETOLINEEND;
    keyFuncMappingTable[KeyEvent.VK_PAGE_UP] = ACT_MOVETOPAGEHOME;
    keyFuncMappingTable[KeyEvent.VK_PAGE_DOWN] = ACT_MOVETOPAGEEND;
    keyFuncMappingTable[Shift + KeyEvent.VK_LEFT] =
        ACT_MARKTOPREVCRACK;
    keyFuncMappingTable[Shift + KeyEvent.VK_RIGHT] =
        ACT_MARKTONEXTCRACK;
    keyFuncMappingTable[Shift + KeyEvent.VK_DOWN] =
        ACT_MARKTONEXTLINE;
    keyFuncMappingTable[Shift + KeyEvent.VK_UP] = ACT_MARKTOPREVLINE;
    keyFuncMappingTable[Shift + KeyEvent.VK_HOME] = ACT_MARKTOLINEHOME;
    keyFuncMappingTable[Shift + KeyEvent.VK_END] = ACT_MARKTOLINEEND;
    keyFuncMappingTable[Shift + KeyEvent.VK_PAGE_UP] =
        ACT_MARKTOPAGEHOME;
    keyFuncMappingTable[Shift + KeyEvent.VK_PAGE_DOWN] =
        ACT_MARKTOPAGEEND;
    keyFuncMappingTable[Ctrl_Shift + KeyEvent.VK_F6] = ACT_DUMPRTFWITHPROP;
    keyFuncMappingTable[Ctrl_Shift + KeyEvent.VK_F7] = ACT_DUMPMAINPAGE;
    keyFuncMappingTable[Ctrl_Shift + KeyEvent.VK_F8] = ACT_DUMPRTF;
    keyFuncMappingTable[Ctrl_Shift + KeyEvent.VK_F9] = ACT_DUMPSELECTION;
    keyFuncMappingTable[Ctrl + KeyEvent.VK_INSERT] = ACT_COPYSELECTION;
    keyFuncMappingTable[Shift + KeyEvent.VK_INSERT] = ACT_PASTEATCARET;
    keyFuncMappingTable[Shift + KeyEvent.VK_DELETE] = ACT_CUTSELECTION;
    keyFuncMappingTable[KeyEvent.VK_INSERT] = ACT_OVERWRITE;
    keyFuncMappingTable[KeyEvent.VK_TAB] = ACT_INSERTTAB;
    keyFuncMappingTable[KeyEvent.VK_BACK_SPACE] = ACT_BACKSPACE;
    keyFuncMappingTable[KeyEvent.VK_ENTER] = ACT_SPLITPARA;
    keyFuncMappingTable[KeyEvent.VK_DELETE] = ACT_DELETECHR;

    // F3 and Shift+F3 both run find, which takes its direction from the finder, not from the key.
    keyFuncMappingTable[Ctrl_Shift + KeyEvent.VK_F] = ACT_FIND;
    keyFuncMappingTable[Ctrl_Shift + KeyEvent.VK_H] = ACT_REPLACE;
    keyFuncMappingTable[Shift + KeyEvent.VK_F3] = ACT_FINDNEXT;
    keyFuncMappingTable[KeyEvent.VK_F3] = ACT_FINDNEXT;

    // Ctrl + Shift adds up to 0x300, the same block as Ctrl_Shift. Ctrl+Shift+A is therefore index
    // 0x300 + 65 = 833.
    keyFuncMappingTable[Ctrl + Shift + KeyEvent.VK_A] = ACT_SELECTALL;
    keyFuncMappingTable[Shift + KeyEvent.VK_F8] = ACT_TOGGLEFLD;
  }

  /**
   * Source of find and replace arguments. find, replace and replaceAll read it directly, so it
   * must be set before they run.
   */
  FindArgumentProducer finder;

  /**
   * 已经关联过数据
   * @return boolean
   */
  public boolean isParsed() {
    return parsed;
  }

  /**
   * 直接获得文本框的数据
   * @return RtfDest
   */
  public RtfDest getRtf() {
    return rtf;
  }

  public void selectAll() {
    // The caret ends at the last char point, with the anchor set at that same position.
    stopCaret();

    caret.moveTo(firstCharPoint());
    selection.begin(caret);
    caret.moveTo(lastCharPoint());
    selection.update(caret, false);
    caret.setAnchor(caret);

    startCaret();
  }

  /**
   * 获得文本框第一个插入点
   * @return CharPoint
   */
  CharPoint firstCharPoint() {
    // Follows the document head to the first section, its first paragraph and that paragraph's
    // first object, at offset 0.
    SecObj obj = (SecObj)( ( (TextObj)rtf.getHead()).getHead());
    ParObj par = (ParObj)obj.getHead();
    Obj par2 = (Obj)par.getHead();
    return new CharPoint(par2, 0, this);
  }

  /**
   * 获得文本框最后一个插入点
   * @return CharPoint
   */
  CharPoint lastCharPoint() {
    // Uses offset 0 on the last paragraph's last object.
    SecObj obj = (SecObj)( ( (TextObj)rtf.getHead()).getHead());
    ParObj par = (ParObj)obj.getTail();
    Obj par2 = (Obj)par.getTail();
    return new CharPoint(par2, 0, this);
  }

  private boolean sameValue(Object o1, Object o2) {
    // Only same-typed Integer, Boolean or String pairs can match; Integer 1 against String "1"
    // gives false.
    if (o1 instanceof Integer && o2 instanceof Integer) {
      return ( (Integer)o1).intValue() == ( (Integer)o2).intValue();
    } else if (o1 instanceof Boolean && o2 instanceof Boolean) {
      return ( (Boolean)o1).booleanValue() == ( (Boolean)o2).booleanValue();
    } else if (o1 instanceof String && o2 instanceof String) {
      return ( (String)o1).compareTo( (String)o2) == 0;
    } else {
      return false;
    }
  }

  @Override
  public void doLayout() {
    // layoutGuard is replaced with a false Boolean during the layout, so keyTyped, mousePressed
    // and mouseDragged drop input. It is set back to true before the caret restarts.
    super.doLayout();
    //重新排版开始时加上锁，结束时去掉
    synchronized (layoutGuard) {
      layoutGuard = new Boolean(false);
    }

    boolean makeCaret = true;

    // The caret is restarted afterwards only if it was running before.
    if (caret.isStarted()) {
      makeCaret = false;
      stopCaret();
    }

    updateLayout();

    synchronized (layoutGuard) {
      layoutGuard = new Boolean(true);
    }

    // When the new layout is unusable, the caret restart and position caching are skipped.
    if (layoutInvalid()) {
      return;
    }

    if (!makeCaret) {
      startCaret();
    }

    // caretX and caretY cache the caret's pixel position after each layout or caret move.
    Rectangle crTemp = caret.getPos();
    caretX = crTemp.x;
    caretY = crTemp.y;
  }

  void updateLayout() {
    if (pageHolder == null) {
      return;
    }

    // The page gets the holder's width but a near-unbounded height, so all text is laid out and
    // scrolling is done through offx and offy.
    pageHolder.setBounds(x, y, width, Integer.MAX_VALUE - 1);
    pageHolder.norBkground = norBkground;
    pageHolder.mtrcTmpl = rtf.chrMtrcTmpl;
    pageHolder.offx = offsetX;
    pageHolder.offy = offsetY;
    pageHolder.doLayout();

    layoutOk = pageHolder.layoutOk;
    // The caret is usable only when the layout succeeded and relocate finds its position. On
    // failure, the selection and scrolling are left alone.
    caret.setAvailable(layoutOk ? caret.relocate() : false);
    if (!layoutOk) {
      return;
    }

    if (selection.isMarked()) {
      selection.relocate();
    }

    scrollToCaret();

    owner.needRefresh();
  }

  /**
   * 局部重新排版
   */
  void relayoutAround(Crack c1, Crack c2, ParObj p1, ParObj p2) {
    // c1 and c2 bound the edited range, and p1 and p2 are the neighbouring paragraphs; all four go
    // to pageHolder.relayout. Unlike updateLayout, this returns without any relayout when the
    // current layout is already invalid.
    if (pageHolder == null) {
      return;
    }

    if (layoutInvalid()) {
      return;
    }

    synchronized (layoutGuard) {
      layoutGuard = new Boolean(false);
    }

    pageHolder.relayout(c1, c2, p1, p2);
    layoutOk = pageHolder.layoutOk;
    caret.setAvailable(layoutOk ? caret.relocate() : false);
    // The guard must be reset on this early return too, or typing and mouse input would stay
    // blocked.
    if (!layoutOk) {
      synchronized (layoutGuard) {
        layoutGuard = new Boolean(true);
      }
      return;
    }

    if (caret.relocate()) {
      caret.setAvailable(true);
    } else {
      caret.setAvailable(false);
    }

    if (selection.isMarked()) {
      selection.relocate();
    }

    scrollToCaret();

    owner.needRefresh();

    Rectangle crTemp = caret.getPos();
    caretX = crTemp.x;
    caretY = crTemp.y;

    synchronized (layoutGuard) {
      layoutGuard = new Boolean(true);
    }
  }

  /**
   * 排版不可用，或当前段落的缩进使得可用宽度不足时返回true
   */
  private boolean layoutInvalid() {
    // Widths are in screen pixels after twip conversion. The layout is invalid when the first-line
    // indent fi or the left indent li, plus 10 pixels, reaches the right edge left after ri. For
    // example, with a valid rect at x 1, width 199 (right edge 200), ri 0 and li 20, fi 0 passes
    // because 10 < 180, while li 195 fails because 205 >= 200.
    if (caret == null) {
      return true;
    }
    if (!layoutOk) {
      return true;
    }

    Obj curPar = caret.getParObj().getObjValue("parfmt");

    int left1 = twipToScreen(curPar.getIntValue("fi"));
    int left2 = twipToScreen(curPar.getIntValue("li"));
    int right = twipToScreen(curPar.getIntValue("ri"));

    Rectangle r = validRect();
    if (left1 >= r.x + r.width - right - left2 ||
        left2 >= r.x + r.width - right ||
        left1 + 10 >= r.x + r.width - right - left2 ||
        left2 + 10 >= r.x + r.width - right
        ) {
      return true;
    }
    return false;
  }

  public Caret getCaret() {
    return caret;
  }

  void scrollToCaret() {
    // With autoFit on and the last paragraph plus the bottom margin taller than the box, scrolling
    // is reset and the container is asked to resize instead.
    Rectangle r = getBounds();
    ParaHolder ph = (ParaHolder)pageHolder.getTail();

    Obj docObj = ((DocObj)rtf.getHead()).getObjValue("docfmt");
    int marginb = twipToScreen(docObj.getIntValue("margb"));
    //自适应时内容超出则请求容器调整大小
    if (autoFit && r.height < ph.y + ph.height + marginb) {
      offsetX = 0;
      offsetY = 0;
      owner.needResize();
      return;
    }

    caret.relocate();
    Rectangle p = caret.getPos();
    int y = p.y;
    int height = p.height;

    Rectangle rect = validRect();
    int bottom = rect.y + rect.height;

    int viewBottom;
    // If the caret is already visible, the offsets stay. Only the visible bottom is recomputed:
    // lines from the caret's paragraph onward are scanned until one passes the valid rect's
    // bottom, and the value is then clamped to that bottom.
    if (caret.isVisible()) {
      viewBottom = 0;
      boolean found = false;
      for (ParaHolder para = caret.getPara(); !found && para != null;
           para = (ParaHolder)para.getNext()) {
        for (LineHolder line = (LineHolder)para.getHead(); line != null;
             line = (LineHolder)line.getNext()) {
          viewBottom = line.y + line.height - offsetY;
          if (viewBottom > bottom) {
            viewBottom = bottom;
            found = true;
            break;
          }
        }
      }

      // If all content ends above the bottom, scrolling is reset to the top and the first shown
      // paragraph becomes the page head.
      ParaHolder ph1 = (ParaHolder)pageHolder.getTail();
      if (ph1.y + ph1.height < rect.y + rect.height) {
        viewBottom += offsetY;
        if (offsetY != 0) {
          offsetY = 0;
          pageHolder.firstPara = (ParaHolder)pageHolder.getHead();
        }
      }
      pageHolder.setViewBottom(viewBottom);
      caret.setOffset(offsetX, offsetY);
      pageHolder.offx = offsetX;
      pageHolder.offy = offsetY;
      return;
    }

    // Otherwise the view scrolls just enough to bring the caret in. For example, bottom 190 and a
    // caret at y 185 with height 15 give dy 10, and a caret at y -5 with rect.y 5 gives dy -10. dx
    // stays 0.
    int dy = 0, dx = 0;

    if (y + height > bottom) {
      dy = y + height - bottom;
    } else if (y < rect.y) {
      dy = y - rect.y;
    }

    offsetY += dy;
    offsetX += dx;
    caret.setOffset(offsetX, offsetY);
    pageHolder.offx = offsetX;
    pageHolder.offy = offsetY;

    // The visible bottom is recomputed from the first paragraph that reaches the view.
    boolean found = false;
    viewBottom = 0;
    ParaHolder para = (ParaHolder)pageHolder.getHead();
    while (!found && para != null) {
      if (para.y + para.height - offsetY >= 0) { //该段落和显示区域有交集
        LineHolder line = (LineHolder)para.getHead();
        while (!found && line != null) {
          viewBottom = line.y + line.height - offsetY;
          if (viewBottom > bottom) {
            viewBottom = bottom;
            found = true;
            break;
          }
          line = (LineHolder)line.getNext();
        }
      }
      para = (ParaHolder)para.getNext();
    }
    pageHolder.setViewBottom(viewBottom);
    paintFromTxtobj = true;
    owner.repaint();
    paintFromTxtobj = false;
  }

  public void paint(Graphics graphics) {

    if (lockPaint) {
      return;
    }

    Graphics gr = getBufGraphics();

    // With an invalid layout, only the background is filled and the caret is disabled; no text is
    // drawn.
    if (layoutInvalid()) {
      caret.setAvailable(false);
      if (getBackground() != null) {
        Rectangle bg = getBounds();
        graphics.setColor(getBackground());
        graphics.fillRect(bg.x, bg.y, bg.width, bg.height);
      }
    } else {
      // The caret shows only in edit mode.
      caret.setAvailable(editing);
      Rectangle bk = validRect();

      //绘制页边空白处的背景
      if (!graphics.getClip().equals(bk)) {
        // Margin strips are drawn only when the clip is not exactly the text area: a left strip, a
        // right strip, then top and bottom strips between them.
        Rectangle bg = getBounds();
        ExtGraphics gr2 = new ExtGraphics(graphics, gr, 0, 0);
        drawBkground(gr2, norBkground, bg.x, bg.y, bk.x - bg.x, height);
        drawBkground(gr2, norBkground, bk.x + bk.width, bg.y,
                     (bg.x + bg.width) - (bk.x + bk.width), height);
        drawBkground(gr2, norBkground, bk.x, bg.y, bk.width, bk.y - bg.y);
        drawBkground(gr2, norBkground, bk.x, bk.y + bk.height, bk.width,
                     (bg.y + bg.height) - (bk.y + bk.height));
      }

      // Page content is drawn through ExtGraphics with the scroll offsets applied.
      ExtGraphics gr2 = new ExtGraphics(graphics, gr, offsetX, offsetY);
      pageHolder.paint(gr2);
    }

    gr.dispose();
  }

  void killCaret() {
    caret.kill();
  }

  /**
    * @return boolean
    */
  @Override
  public boolean isEmpty() {
    boolean flag = pageHolder.isEmpty();
    return flag;
  }

  public void setEditing(boolean _editing) {
    // An empty page ignores the call either way. Leaving edit mode kills the caret.
    if (pageHolder.isEmpty()) {
      return;
    }
    editing = _editing;
    if (!editing) {
      killCaret();
    }
  }

  public boolean isEditing() {
    return editing;
  }

  void stopCaret() {
    // Callers stop the caret before changing the tree and start it afterwards; both methods
    // tolerate a null caret.
    if (caret != null) {
      caret.stop();
    }
  }

  public void startCaret() {
    if (caret != null) {
      caret.start();
    }
  }

  public FieldDest getLastFieldDest() {
    return lastField;
  }

  /**
   * 光标移动后通知容器，并在所在的域改变时通知容器。
   */
  void updateCaretField() {
    // The owner hears of every call, but a refresh is requested only when the caret's left holder
    // changed.
    owner.caretMoved(caret);

    if (lastLeftHolder != caret.getLeftHolder()) {
      owner.needRefresh();
    }
    lastLeftHolder = caret.getLeftHolder();

    FieldDest curField = null, matchField = null;
    // With a selection, a field counts only if both ends lie in the same one (which may be none).
    // Without a selection, the field at the right of the caret counts.
    if (selection.isMarked() == true) {
      FieldDest fatherDest1 = null, fatherDest2 = null;
      Obj startObj, endObj;
      startObj = selection.start.getRightCharPointTemp().getObj();
      fatherDest1 = startObj.getFldOwner();

      endObj = selection.end.getLeftCharPointTemp().getObj();
      fatherDest2 = endObj.getFldOwner();
      if (fatherDest1 == fatherDest2) { //处于同个域对象中
        matchField = fatherDest1;
      } else {
        matchField = null;
      }
    } else {
      curField = caret.getRightCharPointTemp().getObj().getFldOwner();
      matchField = curField;
    }
    if (matchField != lastField) {
      owner.fieldChanged(matchField);
      lastField = matchField;
    }
  }

  /**
   * 在光标处插入RTF数据，选中区会先被删除。
   * @param rtf2 RtfDest
   * @return boolean
   */
  public boolean insertRtfAtCaret(RtfDest rtf2) {
    // Inserting inside a field is refused unless a selection will be replaced.
    if (caret.insideField() && !selection.isMarked()) {
      beep();
      getOwner().repaint();
      return false;
    }

    stopCaret();
    undoStack.beginGroup();
    //true表示需要被标记
    boolean marked = false;

    Crack c1 = new Crack(caret), c2 = null;

    FieldDest dest;
    // Incoming fields are detached, so their text arrives as ordinary characters, and the incoming
    // field list is cleared.
    for (int j = 0; j < rtf2.fieldDests.size(); j++) {
      dest = (FieldDest) (rtf2.fieldDests.elementAt(j));
      dest.getShowing().setFldOwner(null);
    }
    rtf2.fieldDests.removeAllElements();

    //颜色编号映射
    int fnum = rtf2.chrMtrcTmpl.colors.size();
    // colors[i] is the index this document's table gives the incoming colour i.
    int[] colors = new int[fnum];
    for (int i = 0; i < fnum; i++) {
      colors[i] = rtf.chrMtrcTmpl.getColorIndex(rtf2.chrMtrcTmpl.getColor(i));
    }

    rtf2.chrMtrcTmpl.fonts.size();
    //字体编号映射
    IntKeyHashtable _fontCache = new IntKeyHashtable();
    Obj tOld;
    int oldnum,
        fontFamily;
    String temp;

    // Maps each incoming font number to this document's number for the same font name and family.
    for (Enumeration fontdestsEnum = rtf2.chrMtrcTmpl.fonts.
         names(); fontdestsEnum.hasMoreElements(); ) {
      tOld = (Obj) fontdestsEnum.nextElement();

      oldnum = tOld.getIntValue("f");
      temp = tOld.getCharsValue("fontname").toString();
      fontFamily = tOld.getIntValue("fontfamily");

      _fontCache.put(oldnum, new Integer(rtf.chrMtrcTmpl.getFontNum(temp, fontFamily)));
    }

    int font = 0;
    // Text with no explicit font takes the incoming default font, unless it maps to this
    // document's own default; that case is flagged with -1.
    Obj tobj = rtf2.chrMtrcTmpl.fonts.getName(rtf2.getIntValue("deff"));
    if (tobj != null) {
      font = rtf.chrMtrcTmpl.getFontNum(tobj.getCharsValue("fontname").toString(),
                                        tobj.getIntValue("fontfamily"));
      if (font == rtf.getIntValue("deff")) {
        font = -1; //与本文档默认字体相同则不设置
      }
    }

    // p1 starts as the paragraph before the caret's paragraph and is replaced when a selection is
    // deleted first.
    ParObj p1 = (ParObj)c1.getParObj().getPrev(),
        p2 = (ParObj)c1.getParObj().getNext();

    if (selection.isMarked()) { //先删除选中区
      c1 = selection.getStartCrack();
      c2 = selection.getEndCrack();
      p1 = selection.getPrevPar();
      selection.getNextPar();

      undoStack.recordDelete(selection.start, selection.end);
      if (!selection.delete()) {
        beep();
        startCaret();
        getOwner().repaint();
        return false;
      }
      marked = true;
      undoStack.commit();
      caret.set(selection.start);
    }

    ParObj curpar = caret.getParObj();
    SecObj secto = (SecObj)curpar.getOwner();
    // The caret paragraph is split, so the incoming paragraphs land between its two halves;
    // nextPar is the second half.
    setLockPaint(true);
    startCaret();
    splitPara();
    stopCaret();

    Crack startCrack = new Crack(caret);
    ParObj nextPar = (ParObj)curpar.getNext();

    //从尾段开始，依次把段落插入到当前段之后
    ParObj tempPar = (ParObj)((SecObj)((DocObj) (rtf2.getHead())).getHead()).getTail();
    ParObj prevPar = tempPar;

    // Paragraphs are appended after curpar from last to first, which keeps their order. For A, B,
    // C: appending C, then B, then A yields curpar, A, B, C. Each object's font and colours are
    // remapped on the way.
    while (prevPar != null) {
      for (Obj curobj = (Obj)tempPar.getHead(); curobj != null;
           curobj = (Obj)curobj.getNext()) {
        Obj f = curobj.getObjValue("chrfmt");

        if (f.hasValue("f")) {
          f.setIntValue("f",
                        ( (Integer) (_fontCache.get(f.getIntValue("f")))).intValue());
        } else if (font != -1) {
          f.setIntValue("f", font);
        }

        // Colour indexes above -1 are mapped through colors; -1 and below are kept as they are.
        if (f.hasValue("cf") && f.getIntValue("cf") > -1) {
          f.setIntValue("cf", colors[f.getIntValue("cf")]);
        }
        if (f.hasValue("cb") && f.getIntValue("cb") > -1) {
          f.setIntValue("cb", colors[f.getIntValue("cb")]);
        }
      }

      prevPar = (ParObj)tempPar.getPrev();
      secto.append(tempPar, curpar);
      tempPar = prevPar;
    }

    // The caret goes to the start of the second half, just after the inserted block. The undo
    // record spans from the split point to there.
    caret.set( (Obj) nextPar.getHead(), 0);
    onCaretMoved(c1, c2, p1, nextPar);
    setLockPaint(false);

    startCrack.normalize();
    undoStack.recordInsert(startCrack, caret);
    undoStack.commit();
    undoStack.endGroup();

    startCaret();

    if (marked) {
      owner.markChanged(false);
    }
    getOwner().repaint();
    return true;
  }

  //插入一段纯文本，每行成为一个段落
  public boolean insertPlainTextAtCaret(BufferedReader in) throws IOException {
    if (caret.insideField() && !selection.isMarked()) {
      beep();
      return false;
    }

    stopCaret();
    undoStack.beginGroup();
    //true表示需要被标记
    boolean marked = false;

    Crack c1 = new Crack(caret), c2 = null;

    ParObj p1 = (ParObj)c1.getParObj().getPrev(),
        p2 = (ParObj)c1.getParObj().getNext();

    if (selection.isMarked()) { //先删除选中区
      c1 = selection.getStartCrack();
      c2 = selection.getEndCrack();
      p1 = selection.getPrevPar();
      selection.getNextPar();

      undoStack.recordDelete(selection.start, selection.end);
      if (!selection.delete()) {
        beep();
        startCaret();
        return false;
      }
      marked = true;
      undoStack.commit();
      caret.set(selection.start);
    }

    ParObj curpar = caret.getParObj();
    SecObj secto = (SecObj)curpar.getOwner();

    // The format of the character right of the caret is captured before the split and cloned onto
    // every new object.
    Obj pp1 = caret.getRightCharPointTemp().getObj();

    startCaret();
    splitPara();
    stopCaret();

    Crack startCrack = new Crack(caret);
    ParObj nextPar = (ParObj)curpar.getNext();

    String temptxt = null;
    ParObj tempPar = null;

    Vector data = new Vector();
    // All lines are read first, so they can be inserted last to first after curpar and keep their
    // order.
    while ( (temptxt = in.readLine()) != null) {
      data.addElement(temptxt);
    }

    int tempCount = data.size();

    //从最后一行开始，依次插入到当前段之后
    for (int i = 0; i < tempCount; i++) {
      temptxt = (String)data.elementAt(tempCount - 1 - i);
      int len = temptxt.length();

      int l = 0;
      ChrObj chrObj;
      CharsObj charsObj;
      KwdObj kwdObj;

      // Each line becomes a paragraph with a shallow copy of the current paragraph's format. Text
      // between tabs becomes chr runs, each tab becomes a 'tab' kwd, and a 'par' kwd closes the
      // paragraph. For example, 'a\tb' gives chr 'a', tab, chr 'b', par.
      tempPar = (ParObj)ObjTmpl.makeInst("par");
      tempPar.setObjValue("parfmt",
                          (curpar.getObjValue("parfmt").shallowClone()));

      for (int k = 0; k < len; k++) {
        if (temptxt.charAt(k) == '\t') { //将制表符前面的部分变成chrobj
          if (k > l) {

            CharBuf chs = new CharBuf(temptxt.substring(l, k));
            chrObj = (ChrObj)ObjTmpl.makeInst("chr");
            charsObj = (CharsObj)ObjTmpl.makeInst("chars");
            chrObj.setObjValue("chrfmt",
                               (pp1.getObjValue("chrfmt").shallowClone()));
            charsObj.setCharsValue("chars", chs);
            chrObj.add(charsObj);

            tempPar.add(chrObj);
          }
          l = k + 1;

          kwdObj = (KwdObj)ObjTmpl.makeInst("kwd");
          kwdObj.setObjValue("chrfmt",
                             (pp1.getObjValue("chrfmt").shallowClone()));
          kwdObj.setCharsValue("img", "tab");
          tempPar.add(kwdObj);

        }
      }

      // Adds the text after the last tab, or the whole line if it has no tabs; an empty line gets
      // only the closing kwd.
      if (len > l) {
        CharBuf chs = new CharBuf(temptxt.substring(l, len));
        chrObj = (ChrObj)ObjTmpl.makeInst("chr");
        charsObj = (CharsObj)ObjTmpl.makeInst("chars");
        chrObj.setObjValue("chrfmt",
                           (pp1.getObjValue("chrfmt").shallowClone()));
        charsObj.setCharsValue("chars", chs);
        chrObj.add(charsObj);

        tempPar.add(chrObj);
      }

      kwdObj = (KwdObj)ObjTmpl.makeInst("kwd");
      kwdObj.setObjValue("chrfmt",
                         (pp1.getObjValue("chrfmt").shallowClone()));
      kwdObj.setCharsValue("img", "par");
      tempPar.add(kwdObj);
      secto.append(tempPar, curpar);
    }

    caret.set( (Obj)nextPar.getHead(), 0);
    onCaretMoved(c1, c2, p1, nextPar);

    startCrack.normalize();
    undoStack.recordInsert(startCrack, caret);
    undoStack.commit();
    undoStack.endGroup();

    startCaret();

    if (marked) {
      owner.markChanged(false);
    }

    return true;
  }

  /**
   * 在光标处插入一段字符串
   * @param str String
   * @return boolean
   */
  public boolean insertStringAtCaret(String str) {
    // Wraps insertText in its own undo group and in a caret stop and start.
    stopCaret();
    undoStack.beginGroup();
    boolean ret = insertText(str);
    undoStack.endGroup();
    startCaret();
    getOwner().repaint();
    return ret;
  }

  private boolean insertText(String str) {
    // Uses the same preamble as the other insert methods: refuse inside a field without a
    // selection, otherwise delete the selection first and record it for undo.
    if (caret.insideField() && !selection.isMarked()) {
      beep();
      return false;
    }

    //true表示需要被标记
    boolean marked = false;

    Crack c1 = new Crack(caret), c2 = null;

    ParObj p1 = (ParObj)c1.getParObj().getPrev(),
        p2 = (ParObj)c1.getParObj().getNext();

    if (selection.isMarked()) { //先删除选中区
      c1 = selection.getStartCrack();
      c2 = selection.getEndCrack();
      p1 = selection.getPrevPar();
      p2 = selection.getNextPar();

      undoStack.recordDelete(selection.start, selection.end);
      if (!selection.delete()) {
        beep();
        startCaret();
        return false;
      }
      marked = true;
      undoStack.commit();
      caret.set(selection.start);
    }

    Crack startCrack = new Crack(caret);

    ParObj curpar = caret.getParObj();
    SecObj secto = (SecObj)curpar.getOwner();

    // A missing right char point ends the call after any selection deletion, with nothing
    // inserted.
    CharPoint rcp = caret.getRightCharPointTemp();
    if (rcp == null) {
      return false;
    }
    Obj pp1 = rcp.getObj();
    int objpos = rcp.getObjPos();
    // Splits the run at the caret offset when the caret is inside a chr object.
    if (objpos != 0 && pp1 instanceof ChrObj) {
      ((ChrObj)pp1).split(objpos);
    }

    //按制表符分段，依次插入到pp1之前
    int off, last = 0, len = str.length();
    char c;

    // Pieces are inserted in order before pp1, so each lands after the previous one: 'ab\tc' gives
    // chr 'ab', a tab kwd, then chr 'c'.
    for (off = 0; off < len; off++) {
      c = str.charAt(off);
      if (c == '\t') {
        if (off > last) {
          CharBuf chs = new CharBuf(str.substring(last, off));
          ChrObj chrObj = (ChrObj)ObjTmpl.makeInst("chr");
          CharsObj charsObj = (CharsObj)ObjTmpl.makeInst("chars");
          chrObj.setObjValue("chrfmt",
                             (pp1.getObjValue("chrfmt").shallowClone()));
          charsObj.setCharsValue("chars", chs);
          chrObj.add(charsObj);

          curpar.insert(chrObj, pp1);
        }

        KwdObj kwdObj = (KwdObj)ObjTmpl.makeInst("kwd");
        kwdObj.setObjValue("chrfmt",
                           (pp1.getObjValue("chrfmt").shallowClone()));
        kwdObj.setCharsValue("img", "tab");
        curpar.insert(kwdObj, pp1);
        last = off + 1;
      }
    }

    CharBuf chs = new CharBuf(str.substring(last, len));
    ChrObj chrObj = (ChrObj)ObjTmpl.makeInst("chr");
    CharsObj charsObj = (CharsObj)ObjTmpl.makeInst("chars");
    chrObj.setObjValue("chrfmt",
                      (pp1.getObjValue("chrfmt").shallowClone()));
    charsObj.setCharsValue("chars", chs);
    chrObj.add(charsObj);

    curpar.insert(chrObj, pp1);
    // The caret goes to offset 0 of pp1, right after the inserted text.
    caret.set(new CharPoint(pp1, 0, this));

    onCaretMoved(c1, c2, p1, p2);

    startCrack.normalize();
    undoStack.recordInsert(startCrack, caret);
    undoStack.commit();

    if (marked) {
      owner.markChanged(false);
    }

    return true;
  }

  /**
   * 在光标处插入图片，支持bmp、gif和jpg文件。
   * @param imgUrl String
   * @return boolean
   */
  public boolean insertPictAtCaret(String imgUrl) throws IOException {
    // The caret is first moved out of any field through skipField, then the usual selection
    // deletion runs.
    moveToProperPos();
    stopCaret();
    boolean marked = false;

    undoStack.beginGroup();

    Crack c1 = new Crack(caret), c2 = null;

    ParObj p1 = (ParObj)c1.getParObj().getPrev(),
        p2 = (ParObj)c1.getParObj().getNext();

    //先删除选中区
    if (selection.isMarked()) {
      c1 = selection.getStartCrack();
      c2 = selection.getEndCrack();
      p1 = selection.getPrevPar();
      p2 = selection.getNextPar();

      undoStack.recordDelete(selection.start, selection.end);
      if (!selection.delete()) {
        beep();
        startCaret();
        return false;
      }
      marked = true;
      undoStack.commit();
      caret.set(selection.start);
    }
    Crack startCrack = new Crack(caret);

    ParObj curpar = caret.getParObj();

    CharPoint rcp = caret.getRightCharPointTemp();
    Obj pp1 = rcp.getObj();
    int objpos = rcp.getObjPos();

    ChrObj chrObj = (ChrObj)ObjTmpl.makeInst("chr");
    PictDest pictDest = (PictDest)ObjTmpl.makeInst("pict");

    // The picture's run takes the format of the character right of the caret.
    pp1.getObjValue("chrfmt").copyPropsTo(chrObj.getObjValue("chrfmt"));

    // Only the name's ending picks the path. bmp is converted to a WMF char buffer and drawn from
    // memory. gif and jpg are loaded by the toolkit and then converted. Any other ending beeps and
    // fails.
    if (imgUrl.endsWith("bmp")) {
      char[] data = pictDest.bitmapToWmfAscCharBuf(imgUrl);
      CharBuf src = new CharBuf(data);
      ByteFromCharBufStream is = new ByteFromCharBufStream(src);
      WmfBuff buff = new WmfBuff(is);
      Image image = Toolkit.getDefaultToolkit().createImage(buff.
          getMemImgSrc());

      pictDest.setCharsValue("data", src);
      pictDest.image = image;

      int width = image.getWidth((Component)owner);
      int height = image.getHeight((Component)owner);
      pictDest.setPictBounds(0, 0, width, height);

      chrObj.add(pictDest);
    } else if (imgUrl.endsWith("gif") || imgUrl.endsWith("jpg")) {
      Image image = owner.getToolkit().getImage(imgUrl);
      MediaTracker tracker;
      tracker = new MediaTracker((Component)owner);
      tracker.addImage(image, 0);

      // MediaTracker blocks until the image has loaded, so its width and height are known; an
      // interrupt only ends the wait.
      try {
        tracker.waitForID(0);
      }
      catch (InterruptedException e) {}

      pictDest.image = image;
      int width = image.getWidth((Component)owner);
      int height = image.getHeight((Component)owner);

      pictDest.setPictBounds(0, 0, width, height);

      char[] data = pictDest.bitmapToWmfAscCharBuf(pictDest.imageToBitmap());
      // A conversion result of one char or less is treated as failure.
      if (data.length <= 1) {
        beep();
        startCaret();
        return false;
      }
      pictDest.setCharsValue("data", new CharBuf(data));
      chrObj.add(pictDest);
    } else {
      beep();
      startCaret();
      return false;
    }
    // At a run boundary the picture goes before pp1. Inside a run, the run is split and the
    // picture is appended after pp1.
    if (objpos == 0) {
      ParObj parObj = curpar;
      parObj.insert(chrObj, pp1);
    } else {
      if (pp1 instanceof ChrObj) {
        ( (ChrObj)pp1).split(objpos);
      }
      curpar.append(chrObj, pp1);
    }

    // The caret is placed at offset 1 of the picture's run.
    caret.set(chrObj, 1);

    onCaretMoved(c1, c2, p1, p2);
    undoStack.recordInsert(startCrack, caret);
    undoStack.commit();
    undoStack.endGroup();

    startCaret();

    if (marked) {
      owner.markChanged(false);
    }

    return true;
  }

  /**
   * 在光标位置插入一个域对象，选中区会先被删除。
   * @param field Field
   * @return boolean
   */
  public boolean insertFieldAtCaret(Field field) {
    // Refuses when the layout is invalid, before any undo recording.
    if (layoutInvalid()) {
      return false;
    }

    moveToProperPos();
    undoStack.beginGroup();

    stopCaret();
    boolean marked = false;

    Crack c1 = new Crack(caret), c2 = null;

    ParObj p1 = (ParObj)c1.getParObj().getPrev(),
        p2 = (ParObj)c1.getParObj().getNext();

    if (selection.isMarked()) { //先删除选中区
      c1 = selection.getStartCrack();
      c2 = selection.getEndCrack();
      p1 = selection.getPrevPar();
      p2 = selection.getNextPar();

      undoStack.recordDelete(selection.start, selection.end);
      if (!selection.delete()) {
        beep();
        startCaret();
        getOwner().repaint();
        return false;
      }

      marked = true;
      undoStack.commit();
      caret.set(selection.start);
    }

    Crack startCrack = new Crack(caret);

    ParObj curpar = caret.getParObj();

    CharPoint rcp = caret.getRightCharPointTemp();
    if (rcp == null) {
      getOwner().repaint();
      return false;
    }
    Obj pp1 = rcp.getObj();
    int objpos = rcp.getObjPos();

    // The field wrapper is registered with the document before its text is inserted.
    FieldDest fieldDest = FieldDest.newFieldDest(field, rtf);
    rtf.addFieldDest(fieldDest);

    //域的字号和前一个字符字号一样
    CharPoint tempCrack = caret.getLeftCharPointTemp();
    Obj beforeObj = null;

    if (tempCrack != null) {
      beforeObj = tempCrack.getObj();
    }

    // The left character's fs is halved, converted with convertPixelToUnit and scaled by
    // resolution over 72 into the report field's font size. Its whole chrfmt is also copied to the
    // field's result and instruction.
    if (tempCrack != null && beforeObj.hasProp("chrfmt.fs")) {
      int fontSize = beforeObj.getIntValue("chrfmt.fs");
      ( (JetRptField) field).fontSize.setUnitValue(Unit.
          convertPixelToUnit(fontSize / 2) *
                                         Unit.getResolution() / 72);
      beforeObj.getObjValue("chrfmt").copyPropsTo(field.getRslt()
          .
          getObjValue("chrfmt"));
      beforeObj.getObjValue("chrfmt").copyPropsTo(field.getInst().
          getObjValue("chrfmt"));
    } else {
      // Without a left character, fs is set to 18 on the result and instruction formats, but only
      // where an fs value already exists.
      final int DEFAULT_FONT_SIZE = 18;
      Obj obj;
      if ( (obj = field.getRslt().getObjValue("chrfmt")) != null &&
          obj.hasValue("fs")) {
        obj.setIntValue("fs", DEFAULT_FONT_SIZE);
      }
      if ( (obj = field.getInst().getObjValue("chrfmt")) != null &&
          obj.hasValue("fs")) {
        obj.setIntValue("fs", DEFAULT_FONT_SIZE);
      }
    }
    fieldDest.fieldUpdated(false);

    // At a run boundary the field goes at pp1's index. Inside a run, the run is split and the
    // field goes one index after pp1.
    int indexInParObj = 0;
    if (caret.getRightCharPointTemp().getObjPos() == 0) {
      indexInParObj = curpar.indexOf(pp1);
    } else {
      if (pp1 instanceof ChrObj) {
        ( (ChrObj)pp1).split(objpos);
      }
      indexInParObj = curpar.indexOf(pp1) + 1;
    }
    fieldDest.insertTextToRtf(curpar, indexInParObj);

    ChrObj chrObj = fieldDest.getShowing();
    // The caret ends after the field's shown text.
    caret.set(chrObj, chrObj.getTextSize());

    onCaretMoved(c1, c2, p1, p2);

    undoStack.recordInsert(startCrack, caret);
    undoStack.commit();
    undoStack.endGroup();

    if (marked) {
      owner.markChanged(false);
    }
    startCaret();
    getOwner().repaint();
    return true;
  }

  public void removeField(Field field) {
    // Scans from the page start to the first character owned by this field. It selects from there
    // to the end of the next character and deletes through ACT_DELETECHR, so read-only mode or a
    // closed input guard stops the removal. Only the first match is handled.
    moveToPageHome();

    FieldDest fieldDest;
    CharPoint curCp = caret.getRightCharPointTemp();
    while (curCp != null) {
      fieldDest = curCp.getObj().getFldOwner();
      if (fieldDest == null || fieldDest.getField() != field) {
        if (!curCp.next()) {
          break;
        }
        continue;
      }
      caret.moveTo(curCp);
      selection.begin(caret);
      Crack r = new Crack(caret);
      r.moveToNextChar();
      r.toCharEnd();
      selection.update(r, false);
      doAction(ACT_DELETECHR, null);
      break;
    }
  }

  protected boolean moveToNextCrack() {
    // Every plain cursor move drops any selection first, then scrolls, reports the field and
    // repaints.
    if (selection.isMarked()) {
      cancelSelection();
    }
    boolean flag = caret.moveNext();
    // At the tail of any line except the last, the caret is flagged atLineEnd after moving.
    if (caret.isLineTail() && !caret.isLastLine()) {
      caret.atLineEnd = true;
    }
    scrollToCaret();
    if (flag) {
      updateCaretField();
    }
    getOwner().repaint();
    return flag;
  }

  protected boolean moveToPrevCrack() {
    if (selection.isMarked()) {
      cancelSelection();
    }

    if (caret.isLineHead() && !caret.isFirstLine()) {
      caret.atLineEnd = true;
    }
    boolean move = caret.movePrev();
    scrollToCaret();
    if (move) {
      updateCaretField();
    }
    getOwner().repaint();
    return move;
  }

  protected boolean moveToNextLine() {
    if (selection.isMarked()) {
      cancelSelection();
    }
    boolean boo = caret.moveDown();

    // atLineEnd holds only during scrollToCaret and is cleared right after.
    if (caret.isLineTail()) {
      caret.atLineEnd = true;
    }
    scrollToCaret();
    caret.atLineEnd = false;
    if (boo) {
      updateCaretField();
    }
    getOwner().repaint();
    return boo;
  }

  protected boolean moveToPrevLine() {
    if (selection.isMarked()) {
      cancelSelection();
    }
    boolean boo = caret.moveUp();

    if (caret.isLineTail()) {
      caret.atLineEnd = true;
    }
    scrollToCaret();
    caret.atLineEnd = false;
    if (boo) {
      updateCaretField();
    }
    getOwner().repaint();
    return boo;
  }

  protected boolean moveToLineHome() {
    if (selection.isMarked()) {
      cancelSelection();
    }

    caret.toLineHome();
    scrollToCaret();
    updateCaretField();
    getOwner().repaint();

    return true;
  }

  protected boolean moveToLineEnd() {
    if (selection.isMarked()) {
      cancelSelection();
    }
    caret.toLineEnd();
    // Unlike the vertical moves, atLineEnd stays set after this move.
    caret.atLineEnd = true;
    scrollToCaret();
    updateCaretField();

    getOwner().repaint();

    return true;
  }

  /**
   * 将光标移到页面开头。
   * @return boolean
   */
  protected boolean moveToPageHome() {
    if (selection.isMarked()) {
      cancelSelection();
    }

    caret.toPageHome();
    scrollToCaret();
    updateCaretField();

    getOwner().repaint();

    return true;
  }

  protected boolean moveToPageEnd() {
    if (selection.isMarked()) {
      cancelSelection();
    }

    caret.toPageEnd();
    scrollToCaret();
    updateCaretField();

    getOwner().repaint();

    return true;
  }

  /**
   * 内容或光标改变后重新排版（c1为null时全部重排）并通知容器。
   */
  void onCaretMoved(Crack c1, Crack c2, ParObj p1, ParObj p2) {
    // Owner notification, the field check and painting happen only when the caret is still usable
    // after the layout.
    if (c1 == null) {
      updateLayout();
    } else {
      relayoutAround(c1, c2, p1, p2);
    }
    if (caret != null && caret.isAvailable()) {
      paintFromTxtobj = true;
      owner.textChanged();
      updateCaretField();
      owner.paint();
      paintFromTxtobj = false;
    }
  }

  /**
   * 刷新域数据
   */
  void refreshField(FieldDest fieldDest, boolean emphasizeField, boolean forceRefresh) {
      // Without forceRefresh, nothing happens. Otherwise the caret moves to the field, with
      // emphasizeField passed on as the selection flag.
      if (!forceRefresh) {
          return ;
      }
      moveCaretToField(fieldDest, emphasizeField);
  }

  void moveCaretToField(FieldDest destField, boolean forceSelImask){
    // Relayouts the field's paragraph, using a crack at its head and its neighbouring paragraphs.
    stopCaret();
    ChrObj curChrObj = destField.getShowing();
    ParObj curParObj = (ParObj)curChrObj.getOwner();
    boolean oldSelVisable = (selection != null && selection.isMarked()); //检测原来是否有选中
    if (forceSelImask && caret != null) {
      if (selection != null) {
        selection.fromField = true;
      }
      //光标在段落中的偏移不能超出域的结尾
      int dist = 0;
      // dist adds up the text sizes of the objects before the field in the caret's paragraph. For
      // example, sizes 3 and 4 before a field of size 5 cap paraOffset at 12.
      Obj curObj = (Obj)caret.getParObj().getHead();
      while (curObj != null && curObj != curChrObj) {
        dist += curObj.getTextSize();
        curObj = (Obj)curObj.getNext();
      }
      if (caret.paraOffset > dist + curChrObj.getTextSize()) {
        caret.paraOffset = dist + curChrObj.getTextSize();
      }
    }

    Crack c100 = new Crack(this);
    c100.set( (Obj)curParObj.getHead(), 0);
    onCaretMoved(c100, null, (ParObj)curParObj.getPrev(),
                 (ParObj)curParObj.getNext());

    // A selection that existed before is rebuilt from its start to the end of the next character.
    if (forceSelImask && oldSelVisable && selection != null) {
      selection.begin(selection.start);
      Crack c1 = new Crack(selection.start);
      c1.moveToNextChar();
      c1.toCharEnd();
      selection.update(c1, false);
    }
    startCaret();
  }

  void cancelSelection() {
    // The container hears markChanged(false), and the field check reruns because the current field
    // may differ once the selection is gone.
    selection.cancel();
    owner.markChanged(false);
    updateCaretField();
  }

  /**
   * 删除指定位置的一个字符；段落标记则与下一段合并。
   * @param p CharPoint
   * @return boolean 删除成功返回true，否则返回false
   */
  boolean mergeIntoPrev(CharPoint p) {
    // Keyword id 630 is handed to mergeIntoPrevPar. Other keywords and pictures are removed from
    // their paragraph. For text, the character at pos is removed, and the run is dropped once it
    // is empty. The result is true except when mergeIntoPrevPar finds no next paragraph.
    Obj obj = p.getObj();
    int pos = p.getObjPos();
    if (obj.isObj("kwd")) {
      if ( ( (KwdObj)obj).getKwdId() == 630) {
        return mergeIntoPrevPar(p);
      } else {
        Obj parobj = obj.getOwner();
        if (obj.attached != null) {
          ((DLLBufable)parobj).remove(obj);
        } else {
          ( (DLLBufable) parobj).remove(obj);
        }
      }
    } else { //是字符或图片
      Obj tbos = (Obj) ( (DLLBufable) obj).getHead();
      if (tbos.isObj("chars")) { //是字符
        CharBuf content = ( (Obj) ( (DLLBufable) obj).getHead()).
            getCharsValue("chars");
        content.remove(pos);
        if (content.size() == 0) { //没有字符了则移除该对象
          if (obj.attached != null) {
          }
          ( (DLLBufable) obj.getOwner()).remove(obj, true);
        }
      } else if (tbos.isObj("pict")) {
        Obj parobj = obj.getOwner();
        if (obj.attached != null) {
          ((DLLBufable)parobj).remove(obj);
        } else {
          ( (DLLBufable) parobj).remove(obj);
        }
      } else if (tbos.isObj("char")) {
        ;
      }
    }
    return true;
  }

  /**
   * ent true is the overwriteChrAfterCaret path: it relayouts and scrolls without onCaretMoved, so
   * the owner is not notified and markChanged is not sent. ent false takes the normal onCaretMoved
   * path.
   */
  protected boolean deleteChrAtCaret(boolean ent) {
    CharSelection cs;
    if ( (cs = selection).isMarked()) { //删除选中区
      undoStack.recordDelete(selection.start, selection.end);
      Crack c = selection.getStartCrack();
      Crack c2 = selection.getEndCrack();
      ParObj curpar1 = selection.getPrevPar();
      ParObj curpar2 = selection.getNextPar();
      if (!selection.delete()) {
        beep();
        getOwner().repaint();
        return false;
      }
      undoStack.commit();
      caret.set(selection.start);
      if ( !ent) {
        onCaretMoved(c, c2, curpar1, curpar2);
        owner.markChanged(false);
      } else {
        if (c == null) {
          updateLayout();
        } else {
          relayoutAround(c, c2, curpar1, curpar2);
        }
        scrollToCaret();
      }
      getOwner().repaint();
      return true;
    }

    // Characters inside a field cannot be deleted one at a time.
    Obj tobj = caret.getRightCharPointTemp().getObj();
    FieldDest tempField = tobj.getFldOwner();
    if (tempField != null) {
      beep();
      getOwner().repaint();
      return false;
    }

    undoStack.recordDeleteChar(caret);
    Crack cb1 = new Crack(caret), cb2 = null;

    // At a paragraph end, the range reaches one crack further and p2 moves one paragraph on,
    // because the merge pulls the next paragraph in.
    if (caret.isParaTail()) {
      cb2 = new Crack(cb1);
      cb2.moveNext();
    }

    CharPoint rcp = caret.getRightCharPointTemp();
    if (rcp == null) {
      getOwner().repaint();
      return false;
    }

    ParObj cur_par = rcp.getPar();

    ParObj p1 = (ParObj)cur_par.getPrev();
    ParObj p2 = (ParObj)cur_par.getNext();

    //删除段落标记时，下一段也会被合并
    if (caret.isParaTail() && p2 != null) {
      p2 = (ParObj)p2.getNext();
    }

    if (mergeIntoPrev(rcp)) {
      if (!ent) {
        onCaretMoved(cb1, cb2, p1, p2);
      } else {
        if (cb1 == null) {
          updateLayout();
        } else {
          relayoutAround(cb1, cb2, p1, p2);
        }

        scrollToCaret();
      }
      undoStack.commit();
      getOwner().repaint();
      return true;
    }
    beep();
    getOwner().repaint();
    return false;
  }

  /**
   * 删除光标前面的一个字符。
   * @return boolean 删除成功返回true，否则返回false
   */
  protected boolean deleteChrBeforeCaret() {
    // Without a selection, this fails at the page start or when the previous character belongs to
    // a field. Otherwise it steps back one character and deletes forward, so all of
    // deleteChrAtCaret's rules apply.
    CharPoint cp = caret.getLeftCharPointTemp();
    if (! (selection.isMarked()) && (cp == null ||
                              cp != null && cp.getObj().getFldOwner() != null)) {
      beep();
      getOwner().repaint();
      return false;
    }
    if (! (selection.isMarked())) {
      caret.moveToPrevChar();
    }

    getOwner().repaint();

    return deleteChrAtCaret(false);
  }

  /**
   * 覆盖方式输入字符
   * @param newChar char
   * @return boolean
   */
  protected boolean overwriteChrAfterCaret(char newChar) {
    // At a paragraph end nothing is deleted, so the character is appended; elsewhere the next
    // character is replaced. Both steps share one undo group and one relayout, triggered by the
    // paint unlock.
    if (caret.insideField() && !selection.isMarked()) {
      beep();
      return false;
    }

    undoStack.beginGroup();
    setLockPaint(true);
    if (caret.isParaTail() || deleteChrAtCaret(true)) {
      insertChrAtCaret(newChar);
    }
    setLockPaint(false);
    undoStack.endGroup();
    return true;
  }

  /**
   * 在光标处插入一个字符
   * @param chr char
   */
  protected boolean insertChrAtCaret(char chr) {
    // Tries the fast inline path first. Otherwise it edits the tree and relayouts the affected
    // range.
    if (caret.insideField() && !selection.isMarked()) {
      beep();
      getOwner().repaint();
      return false;
    }
    boolean marked = false;

    // The format source is the character on the left. The right one is used instead at the page
    // head or when the left object is a picture.
    CharPoint c = caret.getLeftCharPointTemp();
    if (caret.isPageHead()
        || ! ( (c.getObj()instanceof KwdObj)) &&
        ( (Obj) ( (DLLBufable) (c.getObj())).getHead()).isObj("pict")) {
      c = caret.getRightCharPointTemp();
      if (c == null) {
        getOwner().repaint();
        return false;
      }
    }

    // 大写属性只影响显示宽度，插入的仍是原字符
    char shownChr = chr;
    if (c.getObj().hasValue("chrfmt.caps") &&
        c.getObj().getBooleanValue("chrfmt.caps")) {
      shownChr = Character.toUpperCase(chr);
    }

    // canInlineChar measures the displayed character, which may be upper-cased, while the run
    // receives chr.
    if (canInlineChar(shownChr)) {
      //只调整当前行的排版
      Crack c1 = new Crack(caret);

      widenChar(chr, shownChr);

      Crack c2 = new Crack(caret);
      c2.toLineEnd();
      // Only the span from the caret to the line end is repainted.
      pageHolder.paintBetween(caret, c2);

      caret.moveNext();
      caret.relocate();
      owner.repaintImage();

      undoStack.recordInsertChar(c1);
      undoStack.commit();

      getOwner().repaint();
      return true;
    } else {
      // Slow path: a selection is deleted first, then the character is added to a run and the
      // affected range is relayouted.
      Crack c1 = new Crack(caret), c2 = null;
      ParObj p1 = (ParObj)c1.getParObj().getPrev(),
          p2 = (ParObj)c1.getParObj().getNext();

      if (selection.isMarked()) {
        undoStack.recordDelete(selection.start, selection.end);
        c1 = selection.getStartCrack();
        c2 = selection.getEndCrack();
        p1 = selection.getPrevPar();
        p2 = selection.getNextPar();
        if (!selection.delete()) {
          beep();
          getOwner().repaint();
          return false;
        }
        undoStack.commit();
        marked = true;
        caret.set(selection.start);
        CharPoint leftCp = caret.getLeftCharPointTemp();
        if (caret.isParaHead() ||
            ( (Obj) ( (DLLBufable) (leftCp.getObj())).getHead()).isObj("pict")) {
          caret.getRightCharPointTemp();
        }
      }

      CharPoint lcp = caret.getLeftCharPointTemp();
      boolean isright = true;
      Obj rp;
      int offiset;
      // Normally the character goes into the left object at its offset plus 1. For example, with
      // the caret after 'a' in run 'ab' (left offset 0), the character goes to position 1, giving
      // 'aXb'. When there is no left char point or the left object passes Obj.isPar, offset 0 of
      // the right object is used.
      if (lcp != null && !Obj.isPar(lcp.getObj())) {
        rp = lcp.getObj();
        offiset = lcp.getObjPos() + 1;
      } else {
        rp = caret.getRightCharPointTemp().getObj();
        offiset = 0;
        isright = false;
      }

      CharBuf cb = null;
      // A field run, picture or keyword cannot take the character. In that case a fresh run with
      // the same chrfmt is placed after the left object or before the right one.
      Obj chrObj = (Obj)(rp.isObj("chr") ? ( (ChrObj)rp).getHead() : null);
      //域中或非文字对象旁需要新建字符对象
      if (chrObj != null && chrObj.isObj("chars") &&
          rp.getFldOwner() == null) {
        cb = chrObj.getCharsValue("chars");
      } else {
        cb = new CharBuf();
        offiset = 0;
        Obj cob = ChrObj.newChrObj(rp.getObjValue("chrfmt"), cb);
        ParObj par = (ParObj)rp.getOwner();
        if (isright) {
          par.append(cob, rp);
        } else {
          par.insert(cob, rp);
        }
        rp = cob;
      }
      cb.insert(chr, offiset);
      // The caret lands right after the new character.
      caret.set(rp, offiset + 1);
      onCaretMoved(c1, c2, p1, p2);
      undoStack.recordInsertChar(caret.getPrevChar());
      undoStack.commit();
      if (selection.isMarked()) {
        selection.relocate();
      }
      if (marked) {
        owner.markChanged(false);
      }
      getOwner().repaint();
      return true;
    }
  }

  /**
   * 判断字符能否直接加入当前行而不必重新排版
   */
  private boolean canInlineChar(char chr) {
    // Overwrite mode, a marked selection, a non-text left holder, the tail of a wrapped line and
    // field text all force the full path.
    if (!insertMode) {
      return false;
    }

    if (selection.isMarked()) {
      return false;
    }

    TextHolder h = caret.getLeftHolder();
    if (h == null || (!(h instanceof CharsHolder))) {
      return false;
    }

    if (caret.isLineTail() && !caret.isLastLine()) {
      return false;
    }

    if (caret.getLeftCharPointTemp().getObj().getFldOwner() != null) {
      return false;
    }

    LineHolder curLine = caret.getLine();

    int w = h.metrics.charWidth(chr);

    ParaHolder curP = (ParaHolder)curLine.getParent();
    // The character must fit strictly inside the paragraph. For example, paragraph x 0 width 300
    // and line x 0 width 290 allow a character 8 wide (298) but not one 10 wide (300).
    if (curLine.x + curLine.width + w >= curP.x + curP.width) {
      return false;
    }

    // A space goes inline only before a space holder or at the line end.
    if (chr == 32) {
      if ( (caret.getRightHolder() instanceof ChrSpaceHolder) ||
          caret.isLineTail()) {
        return true;
      } else {
        return false;
      }
    } else {
      // Other characters need paraalign 0 or 2 and a line without any tab holders.
      int align = caret.getParObj().getObjValue("parfmt").
          getIntValue("paraalign");
      if (align != 0 &&
          align != 2) {
        return false;
      }

      //行中含有制表符时不能直接加入
      TabHolder tab = (TabHolder)curLine.getHead();
      TextHolder t;
      while (tab != null) {
        t = (TextHolder)tab.getHead();
        while (t != null) {
          if (t instanceof ChrTabHolder) {
            return false;
          }
          t = (TextHolder)t.getNext();
        }
        tab = (TabHolder)tab.getNext();
      }
      return true;
    }
  }

  /**
   * 插入字符并把后面的排版对象右移该字符的宽度
   * @param oldChar 插入的字符
   * @param newChar 用于计算宽度的字符
   */
  private void widenChar(char oldChar, char newChar) {
    // Inserts oldChar into the run and patches the existing layout instead of relayouting. The
    // holder gains one character and the width of newChar, and every later holder on the line
    // shifts right by that width.
    CharPoint cp = caret.getLeftCharPointTemp();
    if (cp == null) {
      return;
    }

    ChrObj rp = (ChrObj)cp.getObj();
    CharBuf txt = ( (Obj) ( (Obj)rp).getHead()).getCharsValue("chars");
    txt.insert(oldChar, cp.getObjPos() + 1);

    TextHolder child = caret.
        isLineHead() ? caret.getRightHolder() : caret.getLeftHolder();
    int extendWidth = child.metrics.charWidth(newChar);

    child.chrSize++;
    child.width += extendWidth;

    TabHolder curTab = (TabHolder)child.getParent();

    while (true) {
      child = (TextHolder)child.getNext();
      if (child == null) {
        break;
      }

      child.x += extendWidth;
      // Later holders cut from the same run start one character later in it.
      if (rp == child.chr) {
        child.startPos++;
      }
    }

    curTab.width += extendWidth;
    LineHolder curLine = caret.getLine();
    curLine.width += extendWidth;

    curTab = (TabHolder)curTab.getNext();
    while (curTab != null) {
      TextHolder child2 = (TextHolder)curTab.getHead();
      while (child2 != null) {
        child2.x += extendWidth;
        if (rp == child2.chr) {
          child2.startPos++;
        }
        child2 = (TextHolder)child2.getNext();
      }
      curTab.x += extendWidth;
      curTab = (TabHolder)curTab.getNext();
    }

    // On following lines, holders still from the same run get startPos + 1; the walk ends at the
    // first holder from a different run.
    LineHolder l = (LineHolder)curLine.getNext();
    while (l != null) {
      TabHolder tempT = (TabHolder)l.getHead();
      while (tempT != null) {
        TextHolder t = (TextHolder)tempT.getHead();
        while (t != null) {
          if (rp != t.chr) { //不是当前对象
            return;
          }
          t.startPos++;
          t = (TextHolder)t.getNext();
        }
        tempT = (TabHolder)tempT.getNext();
      }
      l = (LineHolder)l.getNext();
    }
  }

  protected boolean insertTabAtCaret() {
    // curCaretPosPreObj is the caret itself until a selection replaces it with the selection's
    // start crack.
    if (caret.insideField() && !selection.isMarked()) {
      beep();
      return false;
    }

    undoStack.beginGroup();
    boolean marked = false;

    Crack curCaretPosPreObj = caret;
    Crack c1 = null;
    ParObj p1 = (ParObj)curCaretPosPreObj.getParObj().getPrev(),
        p2 = (ParObj)curCaretPosPreObj.getParObj().getNext();

    if (selection.isMarked()) {
      undoStack.recordDelete(selection.start, selection.end);
      Crack cb1 = selection.getStartCrack();
      Crack cb2 = selection.getEndCrack();
      ParObj par1 = selection.getPrevPar();
      ParObj par2 = selection.getNextPar();

      curCaretPosPreObj = cb1;
      c1 = cb2;
      p1 = par1;
      p2 = par2;

      if (!selection.delete()) {
        beep();
        return false;
      }
      undoStack.commit();

      caret.set(selection.start);
      marked = true;
    }

    Obj curpar = caret.getParObj();
    Obj pp1;

    CharPoint rcp = caret.getRightCharPointTemp();
    if (rcp == null) {
      return false;
    }

    pp1 = rcp.getObj();
    int objpos = rcp.getObjPos();

    Obj tabObj = ObjTmpl.makeInst("kwd");
    tabObj.setObjValue("chrfmt", pp1.getObjValue("chrfmt").shallowClone());
    tabObj.setObjValue("parfmt", curpar.getObjValue("parfmt").shallowClone());
    tabObj.setCharsValue("img", "tab");

    // Inside a run, the run is split and the right char point is read again, so the tab goes in at
    // an object boundary.
    if (pp1 instanceof ChrObj) {
      ((ChrObj)pp1).split(objpos);
      rcp = caret.getRightCharPointTemp();
      if (rcp == null) {
        return false;
      }
      pp1 = rcp.getObj();
      objpos = rcp.getObjPos();
    }

    // The tab goes before pp1 at offset 0 or when pp1 is keyword 630; otherwise it goes after pp1.
    if (objpos == 0 || (pp1.isObj("kwd") &&
                        ( (KwdObj)pp1).isKwd(630))) {
      ( (ParObj)curpar).insert(tabObj, pp1);
    } else {
      ( (ParObj)curpar).append(tabObj, pp1);
    }

    // The caret is placed at offset 1 of the new tab object.
    caret.set(tabObj, 1);
    onCaretMoved(curCaretPosPreObj, c1, p1, p2);

    undoStack.recordInsertChar(caret.getPrevChar());
    undoStack.commit();
    undoStack.endGroup();
    if (marked) {
      owner.markChanged(false);
    }

    return true;
  }

  public boolean isClipboardEmpty() {
    // Empty only when there is neither a local block nor a system string.
    return clipboard == null && getSystemClipboardValue() == null;
  }

  /**
   * 获得系统剪贴板中的文本，换行符和制表符替换为空格
   */
  public String getSystemClipboardValue() {
    try {
      // Returns null when the clipboard has no content or no string flavour. Newlines and tabs
      // become spaces, so 'a\tb\nc' pastes as 'a b c' in one paragraph with no tab objects.
      Transferable content = sysClipboard.getContents(null);

      if (content == null) {
        return null;
      }

      String str = (String) (content.getTransferData(DataFlavor.stringFlavor));
      str = str.replace('\n', ' ');
      str = str.replace('\t', ' ');
      return str;
    } catch (UnsupportedFlavorException e) {
      return null;
    } catch (IOException e) {
      return null;
    }
  }

  /**
   * 将当前选中区复制到clipboard中，并把文本写入系统剪贴板。
   * @return boolean 如果没有选中区则返回false
   */
  public boolean copySelection() {
    // Stores the selection as a CharBlock for rich pastes and its plain text on the system
    // clipboard; the text copy also stamps the copy time.
    if (! (selection.isMarked())) {
      beep();
      return false;
    }
    clipboard = selection.toCharBlock();
    copyExist = ( (clipboard != null) ? true : false);
    copySelectionText();
    owner.textChanged();

    return true;
  }

  /**
   * 将剪贴板内容粘贴在插入点上（有选中区时先删除选中区）。
   * @return boolean
   */
  public boolean pasteAtCaret(boolean continueCaret) {
    // Refused when neither clipboard has content, or when the caret is inside a field without a
    // selection. canPasteSystem decides which source wins.
    if (! (copyExist) && getSystemClipboardValue() == null ||
        caret.insideField() && !selection.isMarked()) {
      beep();
      return false;
    }

    boolean firstChoice = canPasteSystem();
    return pasteBlock(clipboard, continueCaret, firstChoice);
  }

  /**
   * 系统剪贴板粘贴
   */
  public boolean pasteFromSystemAtCaret() {
    // Always pastes the system text, even when a local block exists.
    if (getSystemClipboardValue() == null ||
        (caret.insideField() && ! (selection.isMarked()))) {
      beep();
      return false;
    }

    return pasteBlock(clipboard, true, true);
  }

  private boolean pasteBlock(CharBlock block, boolean setCaretDirect,
                             boolean prefSystemClipboard) {
    // setCaretDirect controls whether this method stops and restarts the caret itself.
    if (caret.insideField() && ! (selection.isMarked())) {
      beep();
      return false;
    }
    if (setCaretDirect) {
      stopCaret();
    }

    undoStack.beginGroup();
    boolean marked = false;

    Crack cb1 = new Crack(caret), cb2 = null;
    ParObj p1 = (ParObj)cb1.getParObj().getPrev(),
        p2 = (ParObj)cb1.getParObj().getNext();

    if (selection.isMarked()) {
      undoStack.recordDelete(selection.start, selection.end);
      cb1 = selection.getStartCrack();
      cb2 = selection.getEndCrack();
      p1 = selection.getPrevPar();
      p2 = selection.getNextPar();

      if (!selection.delete()) {
        beep();
        if (setCaretDirect) {
          startCaret();
        }
        return false;
      }

      marked = true;
      undoStack.commit();
      caret.set(selection.start);
    }

    Crack cp = new Crack(caret);

    // System text goes through insertText, which inserts at the caret because the selection is
    // already deleted. Otherwise the CharBlock is pasted at the caret and the caret moves to its
    // pasteEnd.
    if (prefSystemClipboard || ! (copyExist)) { //使用系统剪贴板的文本
      insertText(getSystemClipboardValue());
    } else {
      block.pasteAt(caret);
      caret.set(block.pasteEnd);
    }

    onCaretMoved(cb1, cb2, p1, p2);

    cp.normalize();
    undoStack.recordInsert(cp, caret);
    undoStack.commit();
    undoStack.endGroup();
    if (marked) {
      owner.markChanged(false);
    }

    if (setCaretDirect) {
      startCaret();
    }

    return true;
  }

  /**
   * 剪切选中区，内容放入clipboard及系统剪贴板。
   * @return boolean 返回true表示剪切操作成功.
   */
  public boolean cutSelection(boolean continueCaret) {
    // The undo group for the deletion is recorded and closed before the actual delete.
    if (! (selection.isMarked())) {
      beep();
      return false;
    }

    undoStack.beginGroup();
    undoStack.recordDelete(selection.start, selection.end);
    undoStack.commit();
    undoStack.endGroup();

    Crack cb1 = selection.getStartCrack();
    Crack cb2 = selection.getEndCrack();
    ParObj p1 = selection.getPrevPar();
    ParObj p2 = selection.getNextPar();

    // The local block is created once and refilled on later cuts.
    if (clipboard == null) {
      clipboard = new CharBlock();
    }
    clipboard.copyFrom(selection);

    copyExist = true;
    copySelectionText();

    // continueCaret controls whether this method stops and restarts the caret itself.
    if (continueCaret) {
      stopCaret();
    }

    caret.set(selection.start);
    selection.delete();

    onCaretMoved(cb1, cb2, p1, p2);
    owner.markChanged(false);

    if (continueCaret) {
      startCaret();
    }

    return true;
  }

  /**
   * 将选中区的文本写入系统剪贴板
   */
  private void copySelectionText() {
    // Walks objects from the selection's start to its end char point, across paragraphs. chr runs
    // add their text cut at the start and end offsets, tab objects add a tab, and each paragraph
    // change adds a newline. For example, from offset 2 of 'hello' to offset 3 of 'world' in the
    // next paragraph gives 'llo\nwor'.
    StringBuffer sb = new StringBuffer();

    CharPoint startCp = selection.start.getRightCharPointTemp();
    if (startCp == null) {
      return;
    }

    Obj startObj = startCp.getObj(), tempObj = startObj;
    CharPoint endCp = selection.end.getRightCharPointTemp();
    if (endCp == null) {
      return;
    }

    Obj endObj = endCp.getObj();
    ParObj curPar = (ParObj)tempObj.getOwner();
    while (true) {
      if (tempObj instanceof ChrObj) {
        String str = ( (ChrObj)tempObj).getText().toString();
        if (tempObj == startObj && tempObj == endObj) {
          str = str.substring(startCp.getObjPos(), endCp.getObjPos());
        } else if (tempObj == startObj) {
          str = str.substring(startCp.getObjPos());
        } else if (tempObj == endObj) {
          str = str.substring(0, endCp.getObjPos());
        }
        sb.append(str);
      } else if (Obj.isTab(tempObj)) {
        sb.append("\t");
      }

      if (tempObj == endObj) {
        break;
      }

      tempObj = (Obj)tempObj.getNext();
      if (tempObj == null) {
        curPar = (ParObj)curPar.getNext();
        if (curPar == null) {
          break;
        }
        tempObj = (Obj)curPar.getHead();
        sb.append("\n");
      }
    }

    // The shared static clipboardOwner is the owner, so its lostOwnership stamps the loss time
    // that canPasteSystem compares.
    sysClipboard.setContents(new StringSelection(sb.toString()),
                             clipboardOwner);
    markCopyTime();
  }

  public boolean undo() {
    return undo(1);
  }

  /**
   * Undoes up to box steps. Failing on the first step beeps and returns false; failing later keeps
   * the steps already done. With box 1, the caret goes to the position the stack records.
   */
  public boolean undo(int box) {
    int i = 0;

    owner.refreshBackImage();
    stopCaret();

    for (; i < box; i++) {
      if (!undoStack.undo()) {
        beep();
        if (i == 0) {
          startCaret();
          return false;
        } else {
          break;
        }
      }
    }

    Crack c1 = null, c2 = null;
    ParObj p1 = null, p2 = null;
    if (box == 1) {
      undoStack.getRelayoutRange(c1, c2, p1, p2);
      caret.set(undoStack.getCaretCrack());
    }
    // Relayout and owner notification happen once, after all steps.
    onCaretMoved(c1, c2, p1, p2);
    startCaret();
    return true;
  }

  public boolean redo() {
    return redo(1);
  }

  /**
   * Works like undo, and also tells the owner the text changed.
   */
  public boolean redo(int box) {
    int i = 0;
    owner.refreshBackImage();
    stopCaret();
    for (; i < box; i++) {
      if (!undoStack.redo()) {
        beep();
        if (i == 0) {
          startCaret();
          return false;
        } else {
          break;
        }
      }
    }
    Crack c1 = null, c2 = null;
    ParObj p1 = null, p2 = null;
    if (box == 1) {
      undoStack.getRelayoutRange(c1, c2, p1, p2);
      caret.set(undoStack.getCaretCrack());
    }
    onCaretMoved(c1, c2, p1, p2);
    owner.textChanged();
    startCaret();
    return true;
  }

  /**
   * 在光标处分割段落
   * @return boolean
   */
  protected boolean splitPara() {
    if (caret.insideField() && !selection.isMarked()) { //非选择状态下域中不能分割
      beep();
      return false;
    }

    boolean marked = false;

    Crack c1 = new Crack(caret), c2 = null;
    ParObj p1 = (ParObj)c1.getParObj().getPrev(),
        p2 = (ParObj)c1.getParObj().getNext();

    if (selection.isMarked()) {
      undoStack.recordDelete(selection.start, selection.end);
      c1 = selection.getStartCrack();
      c2 = selection.getEndCrack();
      p1 = selection.getPrevPar();
      p2 = selection.getNextPar();

      if (!selection.delete()) {
        beep();
        return false;
      }
      marked = true;
      undoStack.commit();
      caret.set(selection.start);
    }

    CharPoint rcp = caret.getRightCharPointTemp();
    if (rcp == null) {
      return false;
    }

    Obj rp = rcp.getObj();
    int pos = rcp.getObjPos();

    ParObj curpar = caret.getParObj();
    Obj att = rp.getOwner();

    // The new paragraph is a shallow clone of the current one, placed right after it. The new
    // paragraph mark takes the run's chrfmt and the paragraph's parfmt.
    ParObj tempPar = (ParObj)curpar.shallowClone();
    ( (DLLBufable) (curpar.getOwner())).append(tempPar, curpar);
    Obj curobj = ObjTmpl.makeInst("kwd");
    curobj.setObjValue("chrfmt",
                       rp.getObjValue("chrfmt").
                       shallowClone());
    curobj.setObjValue("parfmt",
                       ( (Obj)curpar).getObjValue("parfmt").
                       shallowClone());
    curobj.setCharsValue("img", "par");
    curobj.setOwner(att);

    // The mark goes before a keyword. In a text run, it goes after the run once split, or before
    // it at offset 0. In a field, it goes only at the field's start. For a picture, it goes before
    // or after depending on the offset.
    if (rp.isObj("kwd")) {
      curpar.insert(curobj, rp);
    } else if (rp.isObj("chr")) {
      Obj par2 = (Obj) ( (DLLBufable)rp).getHead();

      if (par2.isObj("chars")) { //是字符
        if (rp.getFldOwner() == null) {
          ( (ChrObj)rp).split(pos);
          if (pos != 0) {
            curpar.append(curobj, rp);
          } else {
            curpar.insert(curobj, rp);
          }
        } else { //域中只在域前方分割
          if (pos == 0) {
            curpar.insert(curobj, rp);
          }
        }
      } else if (par2.isObj("pict")) { //是图片
        if (pos == 0) {
          curpar.insert(curobj, rp);
        } else {
          curpar.append(curobj, rp);
        }
      }
    }

    //把段落标记之后的内容移到新段落
    DLLBuf curBuf = curpar.getTexts();
    int count = curBuf.size();

    int idx = curBuf.indexOf(curobj) + 1;
    // idx stays fixed because each removal shifts the rest down. For example, with objects a, b,
    // mark, c, d, end and idx 3, three passes move c, d and end.
    for (int i = idx; i < count; i++) {
      Obj obj0 = curBuf.objAt(idx);
      curpar.remove(obj0);
      tempPar.add(obj0);
    }

    // The caret goes to the start of the new paragraph, and undo records the mark as one inserted
    // character.
    caret.set( (Obj) tempPar.getHead(), 0);
    onCaretMoved(c1, c2, p1, p2);
    undoStack.recordInsertChar(caret.getPrevChar());
    undoStack.commit();

    if (marked) {
      owner.markChanged(false);
    }

    return true;
  }

  /**
   * 把当前段落（除段落标记外）的内容并入下一段落
   */
  private boolean mergeIntoPrevPar(CharPoint cp) {
    // Every object except the current paragraph's last one is moved, from back to front, to the
    // head of the next paragraph, which keeps their order. For example, x, y, end puts y and then
    // x in front, giving x, y and the old content. The emptied paragraph is removed, and the caret
    // goes to the next paragraph's old head.
    ParObj curPar = cp.getPar();
    ParObj nextParObj = (ParObj)curPar.getNext();
    if (nextParObj == null) {
      return false;
    }

    Obj attObj = curPar.getOwner();
    DLLBufable curBuf = curPar;
    int tempIdx = curBuf.size() - 2, idx;

    Obj cc2 = (Obj)nextParObj.getHead();
    for (idx = tempIdx; idx >= 0; idx--) {
      nextParObj.insert( curBuf.objAt(idx), nextParObj.getHead());
    }
    // The container takes the field owner of the removed paragraph.
    attObj.setFldOwner(curPar.getFldOwner());

    ( (DLLBufable)attObj).remove(curPar);
    caret.moveToObj(cc2, 0);

    return true;
  }

  public void gotFocus() {
    // Focus changes pause and resume the caret without moving it.
    caret.resume();
  }

  public void lostFocus() {
    caret.pause();
  }

  /**
   * 把修饰键状态加到键值上
   */
  public int analyzeKey(KeyEvent e, int _key) {
    // Only Ctrl, Shift and Alt count; other modifiers are masked out. The sum indexes
    // keyFuncMappingTable; for example, Ctrl+End is 0x200 + 35 = 547.
    int state = 0;
    switch (e.getModifiers() & (KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK |
                                KeyEvent.ALT_MASK)) {
      case (KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK | KeyEvent.ALT_MASK):
        state = Alt_Ctrl_Shift;
        break;
      case (KeyEvent.ALT_MASK | KeyEvent.CTRL_MASK):
        state = Alt_Ctrl;
        break;
      case (KeyEvent.SHIFT_MASK | KeyEvent.ALT_MASK):
        state = Alt_Shift;
        break;
      case (KeyEvent.SHIFT_MASK | KeyEvent.CTRL_MASK):
        state = Ctrl_Shift;
        break;
      case KeyEvent.ALT_MASK:
        state = Alt;
        break;
      case KeyEvent.CTRL_MASK:
        state = Ctrl;
        break;
      case KeyEvent.SHIFT_MASK:
        state = Shift;
        break;
      default:
      break;
    }
    return state + _key;
  }

  //0为控制字符，1为可见字符，2为其它
  final int keyCharType(int key) {
    // For example, Enter (13) gives 0, 'a' (97) gives 1, and 127, 255 and KeyEvent.CHAR_UNDEFINED
    // give 2.
    if (key < 32) {
      return 0;
    } else if (key >= 32 && key != 255 && key != 127 && key != KeyEvent.CHAR_UNDEFINED) {
      return 1;
    } else {
      return 2;
    }

  }

  /**
   * 按键事件，转给dispatchKey处理
   * @param _event Event
   * @return boolean
   */
  public boolean keyPressed(KeyEvent _event) {
    // Dropped while a mouse press holds the input guard.
    synchronized (inputGuard) {
      if (inputGuard.booleanValue() == false) {
        return false;
      }
    }
    return dispatchKey(_event);
  }

  /**
   * 可见字符的输入
   * @param _event Event
   * @return boolean 事件是否被处理
   */
  public boolean keyTyped(KeyEvent _event) {
    // Typing needs a usable caret and layout, edit mode, write access, no Ctrl or Alt, and no
    // layout in progress.
    synchronized (inputGuard) {
      if (inputGuard.booleanValue() == false) {
        return false;
      }
    }

    if (!caret.isAvailable()) {
      return false;
    }
    if (layoutInvalid()) {
      return false;
    }
    if (!editing) {
      return false;
    }
    if (readOnly) {
      return false;
    }
    if ( (_event.isControlDown() || _event.isAltDown())) {
      return false;
    }

    synchronized (layoutGuard) {
      if (layoutGuard.booleanValue() == false) {
        return false;
      }
    }

    int keyType;
    // Only visible characters are typed; insertMode chooses insert or overwrite. Each typed
    // character forms its own undo group.
    if ( (keyType = keyCharType(_event.getKeyChar())) == 1) { //普通键
      stopCaret();
      if (insertMode) {
        undoStack.beginGroup();
        insertChrAtCaret(_event.getKeyChar());
        undoStack.endGroup();
      } else {
        overwriteChrAfterCaret(_event.getKeyChar());
      }
      Rectangle caretTemp = caret.getPos();
      caretX = caretTemp.x;
      caretY = caretTemp.y;

      owner.textChanged();
      startCaret();
    } else {
      return false;
    }
    _event.consume();

    return true;
  }

  public synchronized boolean dispatchKey(KeyEvent _event) {
    // Returns false when the layout is invalid or the box is not in edit mode, leaving the key
    // unconsumed.
    if (layoutInvalid()) {
      return false;
    }
    if (!editing) {
      return false;
    }

    boolean productEvent = true;
    int simpleKeyCode = _event.getKeyCode();
    int keyValArr = analyzeKey(_event, simpleKeyCode);
    // the table has 256 codes a modifier state; a larger code has no mapping
    int actionId = simpleKeyCode < 256 ?
        keyFuncMappingTable[keyValArr] : defaultKeyProcess;

    // Mapped keys run their action with the caret stopped.
    if (actionId != defaultKeyProcess) {
      stopCaret();

      //扩张选中区的动作
      if (actionId >= ACT_MARKTOPREVCRACK && actionId <= ACT_MARKTOPAGEEND) {
        // Shift moves start a selection at the caret if none exists, move the caret with the mark
        // action, and then stretch the selection to the new caret. A move that did nothing leaves
        // the selection as it was.
        if (selection.isMarked() == false) {
          selection.begin(caret);
          extendingSelection = true;
        }

        boolean changed = doAction(actionId, null);
        extendingSelection = true;

        if (changed) {
          selection.update(caret, false);
          owner.markChanged(true);
          updateCaretField();
          scrollToCaret();
        }
      } else {
        doAction(actionId, null);
      }

      startCaret();
    } else if (keyCharType(_event.getKeyChar()) != 1) {
      productEvent = false;
    }

    if (productEvent) {
      _event.consume();
    }

    return productEvent;
  }

  /**
   * 执行动作
   * @param actionId 动作编号
   * @param parameters 动作参数
   * @return boolean
   */
  public boolean doAction(int actionId, Object parameters) {

    if (layoutInvalid()) {
      return false;
    }

    //编辑类动作在只读模式或输入锁定时不执行
    if (actionId >= ACT_EDITOPERSTART && actionId <= ACT_EDITOPEREND) {
      // Edit actions (300 to 399) are refused in read-only mode or while the input guard is
      // closed; moves, marks and find still run.
      if (readOnly) {
        return false;
      } else {
        synchronized (inputGuard) {
          if (inputGuard.booleanValue() == false) {
            return false;
          }
        }
      }
    }
    boolean productEvent = true;
    boolean caretCanBeRefreshed = true;
    switch (actionId) {
      case ACT_MOVETOPAGEHOME:
        moveToPageHome();
        break;
      case ACT_MOVETOPAGEEND:
        moveToPageEnd();
        break;
      case ACT_MOVETONEXTCRACK:
        moveToNextCrack();
        break;
      case ACT_MOVETOPREVCRACK:
        moveToPrevCrack();
        break;
      case ACT_MOVETONEXTLINE:
        caretCanBeRefreshed = false;
        moveToNextLine();
        break;
      case ACT_MOVETOPREVLINE:
        caretCanBeRefreshed = false;
        moveToPrevLine();
        break;
      case ACT_MOVETOLINEHOME:
        moveToLineHome();
        break;
      case ACT_MOVETOLINEEND:
        moveToLineEnd();
        break;

      // Mark actions only move the caret. dispatchKey stretches the selection according to the
      // returned result.
      case ACT_MARKTOPREVCRACK:
        productEvent = caret.movePrev();
        break;
      case ACT_MARKTONEXTCRACK:
        productEvent = caret.moveNext();
        break;
      case ACT_MARKTONEXTLINE:
        caretCanBeRefreshed = false;
        productEvent = caret.moveDown();
        break;
      case ACT_MARKTOPREVLINE:
        caretCanBeRefreshed = false;
        productEvent = caret.moveUp();
        break;
      case ACT_MARKTOLINEHOME:
        caret.toLineHome();
        break;
      case ACT_MARKTOLINEEND:
        caret.toLineEnd();
        break;
      case ACT_MARKTOPAGEHOME:
        caret.toPageHome();
        break;
      case ACT_MARKTOPAGEEND:
        caret.toPageEnd();
        break;

      case ACT_FIND:
      case ACT_TOGGLEFLD:
      case ACT_REPLACE:
        break;
      case ACT_FINDNEXT:
        find();
        break;
      case ACT_SELECTALL:
        selectAll();
        break;

      // Edit actions notify the owner and reset lastLeftHolder, so the next field check refreshes.
      case ACT_PASTEATCARET:
        pasteAtCaret(false);
        owner.textChanged();
        lastLeftHolder = null;
        break;
      case ACT_COPYSELECTION:
        caretCanBeRefreshed = false;
        copySelection();
        break;
      case ACT_CUTSELECTION:
        cutSelection(false);
        owner.textChanged();
        lastLeftHolder = null;
        break;
      case ACT_INSERTTAB:
        insertTabAtCaret();
        owner.textChanged();
        lastLeftHolder = null;
        break;
      case ACT_BACKSPACE:
        undoStack.beginGroup();
        deleteChrBeforeCaret();
        owner.textChanged();
        undoStack.endGroup();
        lastLeftHolder = null;
        break;
      case ACT_SPLITPARA:
        undoStack.beginGroup();
        splitPara();
        undoStack.endGroup();
        owner.textChanged();
        lastLeftHolder = null;
        break;
      case ACT_DELETECHR:
        undoStack.beginGroup();
        deleteChrAtCaret(false);
        owner.textChanged();
        undoStack.endGroup();
        lastLeftHolder = null;
        break;
      case ACT_UNDO:
        undo();
        owner.textChanged();
        lastLeftHolder = null;
        break;
      case ACT_REDO:
        redo();
        owner.textChanged();
        lastLeftHolder = null;
        break;
      case ACT_PASTEFROMSYSTEMATCARET:
        pasteFromSystemAtCaret();
        owner.textChanged();
        lastLeftHolder = null;
        break;

      case ACT_DUMPRTF:
        caretCanBeRefreshed = false;
        getRtf().dump(0);
        break;
      case ACT_DUMPSELECTION:
        caretCanBeRefreshed = false;
        selection.dump();
        break;
      case ACT_DUMPMAINPAGE:
        caretCanBeRefreshed = false;
        pageHolder.dump(0);
        break;

      // The Insert key toggles overwrite mode and recolours the caret to match.
      case ACT_OVERWRITE:
        caretCanBeRefreshed = false;
        insertMode = !insertMode;
        if (insertMode) {
          caret.setColor(Caret.INSERT_COLOR);
        } else {
          caret.setColor(Caret.OVERWRITE_COLOR);
        }
        break;
      case ACT_DUMPRTFWITHPROP:
        caretCanBeRefreshed = false;
        getRtf().dump(0, true);
        break;
      case ACT_INSERTFILE:
        insertFile((File)parameters);
        lastLeftHolder = null;
        break;
      case ACT_SAVETORTF:
        saveToRtf((File)parameters);
        break;
      // Unknown ids return false without caching the caret position.
      default:
        return false;
    }

    // caretCanBeRefreshed is cleared for vertical moves, copy, the dumps and the mode toggle,
    // which skip caching the caret position.
    if (caretCanBeRefreshed && isAvailable()) {
      Rectangle caretTemp = caret.getPos();
      caretX = caretTemp.x;
      caretY = caretTemp.y;
    }
    return productEvent;
  }

  public void enterActiveSelectStatus() {
    // Only stops a running caret; the selection and edit mode are left untouched.
    if (caret.isStarted()) {
      stopCaret();
    }
  }

  public void enterEditStatus() {
    // An empty page never enters edit mode.
    if (pageHolder.isEmpty()) {
      setEditing(false);
    }
    else {
      setEditing(true);
      startCaret();
      updateCaretField();
    }
  }

  public void exitEditStatus() {

    // Also forgets the last field and drops any selection before killing the caret.
    if (pageHolder.isEmpty()) {
      setEditing(false);
    }
    else {
      setEditing(false);
      lastField = null;
      if (selection.isMarked() == true) {
        cancelSelection();
      }
      caret.kill();
    }
  }

  public boolean canInsertHere() {
    return true;
  }

  public void moveToProperPos() {
    // Does nothing outside a field. Otherwise skipField moves the caret out and the view follows.
    if (!caret.insideField()) {
      return;
    }
    //光标在域中时移出域
    stopCaret();
    caret.skipField();
    scrollToCaret();
    startCaret();
  }

  public boolean isAvailable() {
    return caret.isAvailable();
  }

  /**
   * 鼠标按下时移动光标并开始选中区
   */
  public synchronized void mousePressed(int x, int y) {
    // Ignored while a layout is in progress.
    synchronized (layoutGuard) {
      if (layoutGuard.booleanValue() == false) {
        return;
      }
    }
    synchronized (inputGuard) {
      // The input guard stays off until mouseReleased, or mouseExited on old runtimes. An early
      // return below restores it.
      inputGuard = new Boolean(false);
    }
    if (!caret.isAvailable()) {
      synchronized (inputGuard) {
        inputGuard = new Boolean(true);
      }
      return;
    }

    // A press drops any selection, moves the caret to the clicked point in page coordinates, and
    // starts a new selection there for dragging.
    stopCaret();
    if (selection.isMarked()) {
      cancelSelection();
    }
    //叠加容器偏移值
    pageHolder.moveCaretToPoint(x + offsetX, y + offsetY, caret);
    // With no line under the point, the guard is reopened and the press ends.
    if (caret.getLine() == null) {
      synchronized (inputGuard) {
        inputGuard = new Boolean(true);
      }
      return;
    }
    if (!caret.getLine().isVisible()) {
      scrollToCaret();
    }

    updateCaretField();
    Rectangle caretTemp = caret.getPos();
    caretX = caretTemp.x;
    caretY = caretTemp.y;
    selection.begin(caret);
    dragging = true;
    startCaret();
  }

  public synchronized void mouseReleased(int x, int y) {
    if (!caret.isAvailable()) {
      return;
    }

    // Reopens input only after a press that started dragging.
    if (dragging) {
      dragging = false;
      synchronized (inputGuard) {
        inputGuard = new Boolean(true);
      }
      return;
    }
  }

  public synchronized void mouseDragged(int x, int y) {
    // Each drag event moves the caret to the pointer and stretches the selection to it, scrolling
    // when the caret's line is off screen.
    if (dragging == false) {
      return;
    }

    if (!caret.isAvailable()) {
      return;
    }
    synchronized (layoutGuard) {
      if (layoutGuard.booleanValue() == false) {
        return;
      }
    }

    stopCaret();
    pageHolder.moveCaretToPoint(x + offsetX, y + offsetY, caret);
    if (!caret.getLine().isVisible()) {
      scrollToCaret();
    }

    Rectangle caretTemp = caret.getPos();
    caretX = caretTemp.x;
    caretY = caretTemp.y;
    owner.markChanged(true);
    updateCaretField();

    extendingSelection = true;
    selection.update(caret, true);

    startCaret();
  }

  public synchronized void mouseMoved(MouseEvent event) {
  }

  public synchronized void mouseExited(MouseEvent e) {
    //仅在旧版本java中处理
    if (!isOldJavaVersion()) {
      return;
    }
    // On old runtimes, leaving the component ends a drag and reopens input.
    if (dragging) {
      dragging = false;
      synchronized (inputGuard) {
        inputGuard = new Boolean(true);
      }
    }
  }

  public synchronized void mouseEntered(MouseEvent event) {

  }

  public synchronized void mouseClicked(MouseEvent event) {
  }

  public static void beep() {
    Toolkit.getDefaultToolkit().beep();
  }

  @Override
  public void setFindArgumentProducer(FindArgumentProducer f){ finder = f;}

  /**
   * Reused by find and replace; resetMatcher gives it the current selection and caret before each
   * call.
   */
  Matcher matcher = new Matcher();

  /**
   * Built with the private constructor, so its owner, document and caret stay null. It serves as
   * the system clipboard owner and receives lostOwnership callbacks.
   */
  private static final TextobjHolder clipboardOwner = new TextobjHolder();

  /**
   * Millisecond timestamps of the last copy and the last loss of system clipboard ownership,
   * shared by all instances.
   */
  private static long lastClipboardLost = 0L;
  private static long lastCopyTime = 0L;

  @Override
  public void find() {
    // Whole-word, case and direction options come from finder.
    matcher.resetMatcher(this, selection, caret);
    matcher.find(finder.matchWholeWord(), finder.isCaseSensitive(),
                 finder.getDirection(), finder.getFindString());
  }

  @Override
  public void replace() {
    // With a selection, the selection is replaced. Without one, the next match is found first and
    // then replaced.
    matcher.resetMatcher(this, selection, caret);
    if (selection.isMarked()) {
      matcher.replace(finder.getReplaceString());
    } else {
      matcher.find(finder.matchWholeWord(), finder.isCaseSensitive(),
                   finder.getDirection(), finder.getFindString());
      matcher.replace(finder.getReplaceString());
    }
  }

  @Override
  public void replaceAll() {
    // Search and replacement strings come from finder.
    matcher.resetMatcher(this, selection, caret);
    matcher.replaceAll(finder.getFindString(), finder.getReplaceString());
  }

  /**
   * java版本低于1.1.7时返回true
   */
  private boolean isOldJavaVersion() {
    // Strips leading and trailing non-digits, then compares the dotted parts. '1.1.6' is old (6 <
    // 7); '1.1.7' is not. '1.8.0_181' is not because its second part 8 exceeds 1, and '17.0.2' is
    // not because 17 exceeds 1. A first or second part of 0 counts as old, and '1.1' with no third
    // part counts as old.
    String version = System.getProperty("java.version");
    for (int i = 0; i < version.length(); i++) {
      char c = version.charAt(i);
      if (c >= '0' && c <= '9') {
        version = version.substring(i);
        break;
      }
    }

    for (int i = version.length() - 1; i >= 0; i--) {
      char c = version.charAt(i);
      if (c >= '0' && c <= '9') {
        version = version.substring(0, i + 1);
        break;
      }
    }

    StringTokenizer tokenizer = new StringTokenizer(version, ".");
    int r = Integer.parseInt(tokenizer.nextToken());
    if(r == 0){
      return true;
    } else if(r > 1){
      return false;
    }

    r = Integer.parseInt(tokenizer.nextToken());
    if(r == 0){
      return true;
    } else if(r > 1){
      return false;
    }

    try {
      r = Integer.parseInt(tokenizer.nextToken());
      return r < 7;
    } catch (NoSuchElementException e) {
      return true;
    }
  }

  @Override
  public void lostOwnership(Clipboard clipboard, Transferable contents) {
    // Called by the system clipboard when other content replaces this holder's text.
    markClipboardLost();
  }

  private TextobjHolder() {
  }

  /**
   * 系统剪贴板在最近一次复制之后被其它程序改写过，或本地没有复制内容时，
   * 使用系统剪贴板粘贴。
   */
  private boolean canPasteSystem() {
    // For example, a copy at time 1000 and a loss of ownership at 2000 mean another program copied
    // later, so its text is pasted. A loss at 500 keeps the local block.
    if(copyExist && getSystemClipboardValue() != null && lastClipboardLost > lastCopyTime){
      return true;
    } else if(!copyExist && getSystemClipboardValue() != null){
      return true;
    }

    return false;
  }

  private void markCopyTime(){
    lastCopyTime = System.currentTimeMillis();
  }

  private void markClipboardLost(){
    lastClipboardLost = System.currentTimeMillis();
  }
}
