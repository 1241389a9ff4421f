/*
 * Turns one row's cells into RectCell objects, each holding ContentCell pieces that place the
 * row's visible objects inside that cell, clipped or widened. produceCells picks one of two
 * layouts. buildContentCells only clips objects to each cell. buildExpandCells lets an object in
 * an unmerged cell take the width of adjacent cells that have no visible children, so its text
 * padding survives. For that layout, buildExpandInfo collects each cell's objects, offsets and
 * paddings into an ExpandInfo, which indexes them by left and right edge for neighbour lookups.
 * Results are read through size, getRectCell or the hasMoreChild/nextChild cursor, and clear drops
 * them.
 */
package jet.export.relayout.table.imp;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import jet.datastream.DSField;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.datastream.render.Render;
import jet.datastream.render.RenderText;
import jet.export.relayout.table.ContentCell;
import jet.export.relayout.table.RectCell;
import jet.export.relayout.table.Tool;
import jet.export.util.Cache;

class RowLayoutImp extends RowContainerImp implements RowLayout {

	/**
	 * RectCellImp results in build order; in expand mode the cells without visible children are
	 * put in front of the others at the end.
	 */
	private List rectCells = new ArrayList();

	private Tool tool;

	private Cache cache; // for buffer the created Render.

	/**
	 * Cell being filled by buildExpandCells; collectLeftSpan and collectRightSpan also mark it, so
	 * it must be assigned before either of them runs.
	 */
	private RectCellImp currentCell;

	public RowLayoutImp(Cache cache, Tool tool) {
		this.cache = cache;
		this.tool = tool;
	}

	/**
	 * Neither builder clears rectCells, so a second call appends a second set of cells.
	 */
	public void produceCells(boolean autoexpand) {
		if (autoexpand) {
			buildExpandCells();
		} else {
			buildContentCells();
		}
	}

	public int size() {
		return rectCells.size();
	}

	// lays out content cells without any expansion
	private void buildContentCells() {
		// topLeft serves as both the left and the top edge, so each cell's rectangle runs from the
		// row origin to its own width and height.
		int topLeft = 0;
		int right = 0;
		int bottom = 0;
		CellWrapper cellWrapper;
		for (int i = 0; i < cells.size(); i++) {
			cellWrapper = (CellWrapper) cells.get(i);
			if (!cellWrapper.isOriginal()) {
				continue; // not original
			}
			right = topLeft + cellWrapper.getWidth();
			bottom = topLeft + cellWrapper.getHeight();

			RectCellImp rectCell = cellWrapper.toRectCell();
			rectCells.add(rectCell);

			ContentCellImp contentCell;
			List children = cellWrapper.getChildren();
			int objX, objY;
			for (int j = 0; j < children.size(); j++) {
				JRObjectResult obj = (JRObjectResult) children.get(j);

				if (!(obj instanceof JRVisiableResult)) {
					continue;
				}

				JRVisiableResult visiableObj = (JRVisiableResult) obj;
				// Objects with the 0x100 type bit are handled as DSField; for the non-text ones
				// getRender is called only for its effect on the cache, and its result is not used
				// here.
				if ((obj.getObjectType() & 0x100) == 256) {
					DSField field = (DSField) obj;
					if (!cache.isTextField(field)) {
						cache.getRender(field);
					}
				}

				objX = visiableObj.getX();
				objY = visiableObj.getY();
				// If the object is totally or partially inside the reference rectangle,
				// create ContentCell for it.
				if (objX >= right || objX + visiableObj.getWidth() <= topLeft || objY >= bottom
						|| objY + visiableObj.getHeight() <= topLeft) {
					continue;
				}
				// An object crossing the left edge keeps its negative x as xInCell and loses that
				// much width: objX -5, width 20 gives cellX 0, xInCell -5, widthInCell 15; an
				// object starting inside keeps its own x with xInCell 0.
				int xInCell = objX;
				int yInCell = objY;
				int widthInCell = visiableObj.getWidth();
				int heightInCell = visiableObj.getHeight();
				int cellX, cellY;
				if (objX < topLeft) {
					cellX = topLeft;
					widthInCell += xInCell;
				} else {
					cellX = objX;
					xInCell = 0;
				}
				// Cut the part past the right edge: right 100, objX 90, width 20 leaves
				// widthInCell 10.
				if (objX + visiableObj.getWidth() > right) {
					widthInCell -= objX + visiableObj.getWidth() - right;
				}
				// Same clipping rule applied vertically against topLeft and bottom.
				if (objY < topLeft) {
					cellY = topLeft;
					heightInCell += yInCell;
				} else {
					cellY = objY;
					yInCell = 0;
				}
				if (objY + visiableObj.getHeight() > bottom) {
					heightInCell -= objY + visiableObj.getHeight() - bottom;
				}

				contentCell = new ContentCellImp(cellX, cellY, xInCell, yInCell, widthInCell, heightInCell,
						visiableObj);
				contentCell.setExpand(false);
				rectCell.addContentCell(contentCell);
			}
		}

	}

	/**
	 * Builds the cell's ExpandInfo: each exported object that overlaps the cell vertically gets
	 * offsets against the cell edges and, in an unmerged cell, text paddings.
	 */
	private ExpandInfo buildExpandInfo(CellWrapper cell) {
		ExpandInfo info = new ExpandInfo();
		info.setExpanded(cell.isMerged());
		List cellChildren = cell.getChildren();
		JRObjectResult objResult;
		
		int size = cellChildren.size();
		int left, right, top, bottom;
		left = 0;
		top = 0;
		right = cell.getWidth();
		bottom = cell.getHeight();
		boolean needRender;
		for (int j = 0; j < size; j++) { // for each conent cell.
			objResult = (JRObjectResult) cellChildren.get(j);

			needRender = true;

			// Only objects tool.isExport accepts are kept, and only they are cast to
			// JRVisiableResult below.
			if (!tool.isExport(objResult)) {
				continue;
			}

			JRVisiableResult visiableObj = (JRVisiableResult) objResult;
			int objType = objResult.getObjectType();
			// needRender becomes false for non-text fields, so paddings in the unmerged branch are
			// read only for fields the cache reports as text.
			if ((objType & 0x100) == 256) {
				DSField field = (DSField) visiableObj;
				if (!cache.isTextField((DSField) visiableObj)) {
					cache.getRender(field);
					needRender = false;
				}
			}

			ExpandObj expObj;
			int leftOffset, rightOffset;
			int oy = visiableObj.getY();
			int ox = visiableObj.getX();

			// Objects wholly above or below the cell are dropped; the horizontal test below
			// applies only to merged cells.
			if (oy >= bottom || oy + visiableObj.getHeight() <= top) {
				continue;
			}
			// Positive leftOffset is how far the object starts left of the cell, positive
			// rightOffset how far it passes the right edge: cell width 100, x -10, width 50 gives
			// leftOffset 10, rightOffset -60.
			leftOffset = left - ox;
			rightOffset = ox + visiableObj.getWidth() - right;
			// Merged cells keep only horizontally overlapping objects and get no padding; unmerged
			// cells keep every object here and are trimmed after neighbours are borrowed.
			if (cell.isMerged()) {
				if (ox >= right || ox + visiableObj.getWidth() <= left) {
					continue;
				}

				expObj = new ExpandObj(ox, oy, visiableObj);
			} else {
				expObj = new ExpandObj(ox, oy, visiableObj);
				if (needRender && (objType & 0x100) == 256) {
					DSField field = (DSField) visiableObj;

					Render r = cache.getRender(field);
					if (r instanceof RenderText) {
						int[][] linePos = ((RenderText) r).getEveryLinePos();
						// Paddings apply only to single-line text: left padding 4 with the line
						// starting at 1 gives leftPad 3; rightPad is the render's right overflow
						// plus the tool's right padding, kept when positive.
						if (linePos != null && linePos.length == 1) {
							int leftPadding = tool.getLeftPadding(field);
							if (linePos[0][0] < leftPadding) {
								expObj.setLeftPad(leftPadding - linePos[0][0]);
							}
							int rightPadding = r.getRightOverflow();
							rightPadding += tool.getRightPadding(field);
							if (rightPadding > 0) {
								expObj.setRightPad(rightPadding);
							}
						}
					}
				}

			}
			expObj.setLeftOffset(leftOffset);
			expObj.setRightOffset(rightOffset);
			info.addObj(expObj);
		}
		return info;
	}

	/**
	 * Cells without visible children, set aside during buildExpandCells and added to the front of
	 * rectCells at the end; their width is what collectLeftSpan and collectRightSpan borrow.
	 */
	private List emptyCells = new ArrayList();

	/**
	 * Builds the content cells of the row. Objects of a cell that is not merged
	 * may expand into the space of neighbouring cells without visible children,
	 * so that their left and right padding is not cut off.
	 */
	private void buildExpandCells() {
		int topLeft = 0; // this is the top_left corner of the row.
		int ty, hy;
		CellWrapper cellWrapper;

		for (int i = 0; i < cells.size(); i++) {
			cellWrapper = (CellWrapper) cells.get(i);
			if (!cellWrapper.isOriginal()) {
				continue;// not original
			}

			// An empty cell gets no content cells; it only receives attach marks when a neighbour
			// borrows it.
			if (cellWrapper.hasNoVisibleChildren()) {
				emptyCells.add(cellWrapper);
				continue;
			}

			ExpandInfo eInfo = buildExpandInfo(cellWrapper);

			// fill with content cells...
			currentCell = cellWrapper.toRectCell();

			ExpandObj expObj;
			JRVisiableResult visiableObj;
			int realX, realY;
			// Merged cell: objects entirely outside the cell's width are trimmed and the rest
			// clipped to it; leftOffset 10 and width 50 give width 40, realX 0, xInCell -10.
			if (eInfo.expanded) {
				// calc overflow.
				eInfo.trimLeft(topLeft);
				eInfo.trimRight(topLeft + cellWrapper.getWidth());
				int width, height;
				ty = topLeft;
				hy = ty + cellWrapper.getHeight();

				for (int j = 0; j < eInfo.size(); j++) {
					expObj = eInfo.get(j);
					visiableObj = expObj.getResult();
					width = visiableObj.getWidth();
					if (expObj.getLeftOffset() > 0) {
						width -= expObj.getLeftOffset();
					}
					if (expObj.getRightOffset() > 0) {
						width -= expObj.getRightOffset();
					}

					realX = (expObj.getLeftOffset() > 0) ? topLeft : visiableObj.getX();
					realY = visiableObj.getY();

					// Objects starting at or below the bottom are skipped; ones crossing it lose
					// the overflowing height.
					if (realY >= hy) {
						continue;
					}

					int overflow = realY + visiableObj.getHeight() - hy;
					if (overflow > 0) {
						height = visiableObj.getHeight() - overflow;
					} else {
						height = visiableObj.getHeight();
					}
					ContentCellImp cc = new ContentCellImp(realX, realY, visiableObj.getX() - realX, // xInCell
							0, // yInCell
							width, height, visiableObj);
					currentCell.addContentCell(cc);
				}
			} else {
				// for non expanded cell.
				int left = 0, right = 0;
				int xInCell;
				int yInCell;
				int cellLeft;
				int width;
				boolean expanded;
				// maxLeft and maxRight ask only for the largest need; the span returned may be
				// smaller (a neighbour stops it) or larger (whole cell widths are added).
				if (eInfo.maxLeft > 0) {
					left = collectLeftSpan(i, eInfo.maxLeft);
				}
				if (eInfo.maxRight > 0) {
					right = collectRightSpan(i, eInfo.maxRight);
				}

				// After borrowing, drop objects ending left of the borrowed span or starting right
				// of it; with left 20, objects whose right edge is below -20 go.
				eInfo.trimLeft(-left);
				eInfo.trimRight(right + cellWrapper.getWidth());

				for (int j = 0; j < eInfo.size(); j++) {
					expObj = eInfo.get(j);
					visiableObj = expObj.getResult();
					expanded = false;
					xInCell = 0;
					yInCell = 0;
					width = visiableObj.getWidth();
					realY = visiableObj.getY();

					// leftOffset >= 0 means the object starts at or left of the cell's left edge.
					if (expObj.getLeftOffset() >= 0) {
						if (left > 0) {
							expanded = true;
							// Object reaches past the borrowed span: leftOffset 30, left 20, width
							// 100 give width 90, realX -20, xInCell -10.
							if (expObj.getLeftOffset() > left) {
								width -= (expObj.getLeftOffset() - left);
								realX = 0 - left;
								xInCell = left - expObj.getLeftOffset();
							} else {
								// Object fits in the borrowed span, so room is added for its pad,
								// capped at the span: leftOffset 5, left 20, pad 4 give cellLeft
								// 4, realX -9, width plus 4.
								cellLeft = 0;
								int pad = expObj.getLeftPad();
								if (pad > 0) {
									if (pad + expObj.getLeftOffset() < left) {
										cellLeft = pad;
									} else {
										cellLeft = left - expObj.getLeftOffset();
									}
								}
								realX = -cellLeft - expObj.getLeftOffset();
								xInCell = cellLeft;
								width += cellLeft;
							}
						} else {
							// No borrowed space: clip at the cell's edge; leftOffset 8 and width
							// 50 give width 42, xInCell -8.
							realX = 0;
							width = width - expObj.getLeftOffset();
							xInCell = 0 - expObj.getLeftOffset();
						}
					} else {
						// Object starts inside the cell; its left pad comes from the gap to the
						// nearest object on the left that shares its Y range, or else from the
						// cell's free room and borrowed cells.
						realX = visiableObj.getX();
						xInCell = 0;
						int lPad = expObj.getLeftPad();
						if (lPad > 0) {
							// resolve left pad overlapping:
							// check whether the right edge of an object on the left
							// is in the X range of the body of this expand object,
							// find the nearest object that is expandable in
							// dead X range.
							List lastOverlappedList = eInfo.findLeftList(expObj.getX());
							int overflow = 0;
							if (lastOverlappedList != null) {
								boolean foundY = false;
								int objectTop = expObj.getY();
								int objectBottom = expObj.getResult().getHeight() + objectTop;
								// Walks the right-edge groups leftwards; the first object whose Y
								// range touches this one sets overflow to the gap up to its right
								// edge, capped at lPad; if a group has none, the next group left
								// of its right edge is tried, and the walk ends with null when
								// none remain.
								while (lastOverlappedList != null && lastOverlappedList.size() > 0) {
									for (int m = 0; m < lastOverlappedList.size(); m++) {
										ExpandObj probeObj = (ExpandObj) lastOverlappedList.get(m);
										int probeTop = probeObj.getY();
										int probeBottom = probeTop + probeObj.getResult().getHeight();
										// to find any object that is in Y range
										// with me, so that we can not
										// overlapping.
										if ((probeTop >= objectTop && probeTop <= objectBottom) || // their top edge is in my Y range
										(probeBottom >= objectTop && probeBottom <= objectBottom) || // their bottom edge is in my Y range
										(probeTop <= objectTop && probeBottom >= objectBottom) // they cover my Y range
										) {
											foundY = true;
											overflow = expObj.getX() - probeObj.getRightEdge();
											break;
										}
									}
									if (foundY) {
										if (overflow > lPad) {
											overflow = lPad;
										}
										break;
									}
									// move to the next list on the left
									lastOverlappedList = eInfo.findLeftList(((ExpandObj) lastOverlappedList.get(0))
											.getRightEdge() - 1);
								}
							}

							// Null means no object on the left shares the Y range, so free room is
							// used.
							if (lastOverlappedList == null) {// nothing overlapped on the left, use that space.
								// Enough room inside the cell: realX 12, lPad 5 give realX 7,
								// xInCell 5.
								if (realX >= lPad) {
									realX = realX - lPad;
									xInCell = lPad;
								} else {
									// Room short: realX 3, lPad 10 give obliged 7; if only 5 can
									// be borrowed, needPush 2, xInCell 8, realX -5, so the pad
									// shrinks by the unmet part.
									int obliged = lPad - realX;
									if (obliged > left) {
										int leftTmp = collectLeftSpan(i, obliged);
										if (leftTmp > left) {
											left = leftTmp;
										}
									}
									if (left > 0) {
										expanded = true;
									}
									int needPush = (obliged <= left ? 0 : obliged - left);
									xInCell = lPad - needPush;
									realX = realX - xInCell;
								}
								width += xInCell;
							} else {
								// Pad limited to the gap before the overlapping object on the
								// left.
								realX -= overflow;
								xInCell = overflow;
								width += overflow;
							}
						}
					}

					// Right side mirrors the left: positive rOffset means the object passes the
					// cell's right edge.
					int rOffset = expObj.getRightOffset();
					if (rOffset > 0) {
						if (right > 0) {
							expanded = true;
							// Object reaches past the borrowed span: rOffset 30, right 20 cut 10
							// from the width.
							if (right < expObj.getRightOffset()) {
								width -= (expObj.getRightOffset() - right); // negative number
							} else { // do not push out of right edge of current row.
								if (expObj.getRightPad() > 0) {
									int rPad = expObj.getRightPad();
									// Here right >= rOffset, and the pad is capped so object plus
									// pad end at the borrowed span's end: rOffset 5, right 20 add
									// 15 for rPad 25, or 10 for rPad 10.
									if (rPad + expObj.getRightOffset() > right) { // overflow right edge.
										width += (right - expObj.getRightOffset()); // negative.
									} else {
										width += rPad;
									}
								}
							}
						} else {
							// No borrowed space: clip at the cell's right edge.
							width = width - rOffset;
						}
					} else {
						// cellLeft holds the right pad in this branch.
						cellLeft = expObj.getRightPad();
						if (cellLeft > 0) {
							// check overlapping...
							List objList = eInfo.findRightList(expObj.getRightEdge());
							int overflow = 0;
							if (objList != null) {
								boolean foundY = false;
								int objectTop = expObj.getY();
								int objectBottom = expObj.getResult().getHeight() + objectTop;
								// Walks the left-edge groups rightwards; a Y-overlapping object
								// caps the pad at the gap to it; if the nearest group starts at
								// least a pad away, the list is set to null so the free-room
								// branch below takes the pad.
								while (objList != null) {
									for (int m = 0; m < objList.size(); m++) {
										ExpandObj probeObj = (ExpandObj) objList.get(m);
										int probeTop = probeObj.getY();
										int probeBottom = probeTop + probeObj.getResult().getHeight();
										// to find any object that is in Y range
										// with me, so that we can not
										// overlapping.
										if ((probeTop >= objectTop && probeTop <= objectBottom) || // their top edge is in my Y range
										(probeBottom >= objectTop && probeBottom <= objectBottom) || // their bottom edge is in my Y range
										(probeTop <= objectTop && probeBottom >= objectBottom) // they cover my Y range
										) {
											foundY = true;
											overflow = probeObj.getX() - expObj.getRightEdge();
											break;
										}
									}
									if (foundY) {
										if (overflow > cellLeft) {
											overflow = cellLeft;
										}
										break;
									}
									// move to next
									ExpandObj probeObj = (ExpandObj) objList.get(0);
									if (probeObj.getX() - expObj.getRightEdge() >= cellLeft) {
										overflow = cellLeft;
										objList = null;
										continue;
									}
									objList = eInfo.findRightList(probeObj.getX() + 1);
								}
							}

							if (objList == null) {// nothing overlapped.
								// Free room first, then borrowed cells: cell width 100, right edge
								// 95, pad 8 give available 5 and obliged 3; with right 10 the
								// width grows by 8, with right 0 by 5.
								int avaliable = cellWrapper.getWidth() - expObj.getRightEdge();
								if (avaliable < cellLeft) {
									width += avaliable;
									int obliged = cellLeft - avaliable;
									if (obliged > right) {
										int leftTmp = collectRightSpan(i, obliged);
										if (leftTmp > right) {
											right = leftTmp;
										}
									}
									if (right > 0) {
										expanded = true;
									}
									if (obliged <= right) {
										width += obliged;
									} else {
										width += right;
									}
								} else {
									width += cellLeft;
								}
							} else {
								width += overflow;
							}
						}
					}

					// height repositioned.
					yInCell = 0;
					// Vertical clipping: y -4, height 20, cell height 30 give realY 0, yInCell -4,
					// height 16.
					if (expObj.getY() < 0) {
						yInCell = expObj.getY();
						realY = 0;
					} else {
						realY = expObj.getY();
					}
					ty = (expObj.getY() > 0) ? expObj.getY() : 0;
					hy = (cellWrapper.getHeight() > expObj.getY() + visiableObj.getHeight()) ? expObj.getY()
							+ visiableObj.getHeight() : cellWrapper.getHeight();
					ContentCellImp cc = new ContentCellImp(realX, realY, xInCell, yInCell, width, hy - ty,
							visiableObj);
					// expanded is set only when a borrowed left or right span was used for this
					// object.
					cc.setExpand(expanded);
					currentCell.addContentCell(cc);
				}
			}

			// Content cells are appended in row order; the empty cells are inserted afterwards.
			rectCells.add(currentCell);
		}

		for (int i = 0; i < emptyCells.size(); i++) {
			currentCell = ((CellWrapper) emptyCells.get(i)).toRectCell();
			// Empty cells are inserted at index 0 one by one, so they end up ahead of every
			// content cell and in reverse order of their position in the row.
			rectCells.add(0, currentCell);
		}
	}

	/**
	 * Walks left from the current cell over adjacent original, unmerged cells without visible
	 * children, summing whole widths until needed is reached; a merged, non-original or non-empty
	 * cell stops it, e.g. needed 15 over widths 10 and 10 returns 20.
	 */
	private int collectLeftSpan(int current, int needed) {
		int ret = 0;
		CellWrapper cell;
		for (int i = current - 1; i >= 0; i--) {
			cell = (CellWrapper) cells.get(i);
			if (cell.isMerged() || !cell.isOriginal()) {
				break;
			}
			if (!cell.hasNoVisibleChildren()) {
				break;
			}
			ret += cell.getWidth();
			cell.attachToLeft();
			// Each borrowed cell is marked attachToLeft and the wrapper to its right
			// attachToRight; for the nearest neighbour the current RectCell is marked attachToLeft
			// as well.
			if (i + 1 == current) {
				currentCell.attachToLeft();
			}
			cell = (CellWrapper) cells.get(i + 1); // finish the right cell.
			cell.attachToRight();
			if (ret >= needed) {
				break;
			}
		}
		return ret;
	}

	/**
	 * Mirror of collectLeftSpan towards the right, with the attach marks swapped.
	 */
	private int collectRightSpan(int current, int needed) {
		int ret = 0;
		CellWrapper cell;
		for (int i = current + 1; i < cells.size(); i++) {
			cell = (CellWrapper) cells.get(i);
			if (cell.isMerged() || !cell.isOriginal()) {
				break;
			}
			if (!cell.hasNoVisibleChildren()) {
				break;
			}
			ret += cell.getWidth();
			cell.attachToRight();
			if (i - 1 == current) {
				currentCell.attachToRight();
			}
			cell = (CellWrapper) cells.get(i - 1); // finish the left cell.
			cell.attachToLeft();
			if (ret >= needed) {
				break;
			}
		}
		return ret;
	}

	/**
	 * Cursor for nextChild; nothing here resets it.
	 */
	private int next = 0;

	public boolean hasMoreChild() {
		return rectCells != null && next < rectCells.size();
	}

	/**
	 * No bounds check: call hasMoreChild first.
	 */
	public RectCell nextChild() {
		return (RectCell) rectCells.get(next++);
	}

	public RectCellImp getRectCell(int i) {
		return (RectCellImp) rectCells.get(i);
	}

	public int getY() {
		return rowy;
	}

	public int getWidth() {
		return roww;
	}

	/**
	 * rectCells becomes null, so hasMoreChild then returns false while size, getRectCell and
	 * produceCells would throw NullPointerException.
	 */
	public void clear() {
		super.clear();
		if (rectCells != null) {
			rectCells.clear();
			rectCells = null;
		}
		emptyCells = null;
	}

	/**
	 * One placed object: x and y position it in the cell, width and height give its visible part;
	 * contentX and contentY go negative when the object is clipped, and contentX is positive when
	 * padding was added in front.
	 */
	class ContentCellImp implements ContentCell {
		private int x, y, contentX, contentY, width, height; // contentX and contentY are the
															// object's offset in the cell area.

		private JRObjectResult simpleObject;

		private RectCell parent;

		private boolean expand;

		ContentCellImp(int x, int y, int contentX, int contentY, int width, int height,
				JRObjectResult simpleObject) {
			this.x = x;
			this.y = y;
			this.contentX = contentX;
			this.contentY = contentY;
			this.width = width;
			this.height = height;
			this.simpleObject = simpleObject;
		}

		public int getContentX() {
			return contentX;
		}

		public JRObjectResult getSimpleObject() {
			return simpleObject;
		}

		public int getX() {
			return x;
		}

		public int getY() {
			return y;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}

		public int getContentY() {
			return contentY;
		}

		public boolean isExpand() {
			return expand;
		}

		void setExpand(boolean expand) {
			this.expand = expand;
		}

		public RectCell getParent() {
			return parent;
		}

		public void setParent(RectCell parent) {
			this.parent = parent;
		}
	}

	/**
	 * Working record for one object during expansion: position taken at construction, offsets
	 * against the cell edges, and text paddings.
	 */
	class ExpandObj {

		private int leftOffset = 0;
		private int rightOffset = 0;

		private int leftPad = 0;
		private int rightPad = 0;

		private JRVisiableResult result;

		private int posX, posY;

		ExpandObj(int x, int y, JRVisiableResult result) {
			this.posX = x;
			this.posY = y;
			this.result = result;
		}

		int getX() {
			return posX;
		}

		int getRightEdge() {
			return posX + result.getWidth();
		}

		int getY() {
			return posY;
		}

		void setLeftOffset(int offset) {
			this.leftOffset = offset;
		}

		void setRightOffset(int offset) {
			this.rightOffset = offset;
		}

		void setLeftPad(int pad) {
			this.leftPad = pad;
		}

		void setRightPad(int pad) {
			this.rightPad = pad;
		}

		int getLeftOffset() {
			return leftOffset;
		}

		int getRightOffset() {
			return rightOffset;
		}

		int getLeftPad() {
			return leftPad;
		}

		int getRightPad() {
			return rightPad;
		}

		JRVisiableResult getResult() {
			return result;
		}
	}

	/**
	 * Objects of one cell kept in add order, plus sorted, duplicate-free left-edge and right-edge
	 * keys, each mapped to the list of objects sharing that edge.
	 */
	class ExpandInfo {
		int maxLeft = 0;
		int maxRight = 0;

		private List objs = new ArrayList();

		private Vector xKeys = new Vector();

		private Vector rightKeys = new Vector();

		private Hashtable byX = new Hashtable();

		private Hashtable byRight = new Hashtable();

		/**
		 * Holds the cell's merged flag and selects the branch in buildExpandCells.
		 */
		boolean expanded;

		void addObj(ExpandObj obj) {
			int left = obj.getLeftOffset();
			int right = obj.getRightOffset();
			// Only objects starting at or left of the edge add their pad to the need: leftOffset
			// 0, leftPad 3 give maxLeft 3, while negative offsets never raise it above 0.
			if (left >= 0) {
				left += obj.getLeftPad();
			}
			if (left > maxLeft) {
				maxLeft = left;
			}
			if (right >= 0) {
				right += obj.getRightPad();
			}
			if (right > maxRight) {
				maxRight = right;
			}
			int k;
			Integer xKey = new Integer(obj.getX());
			// Inserts at the first larger key, keeping order: [0, 10, 30] plus 20 gives index 2.
			if (!xKeys.contains(xKey)) {
				for (k = 0; k < xKeys.size(); k++) {
					Integer i = (Integer) xKeys.get(k);
					if (xKey.intValue() < i.intValue()) {
						break;
					}
				}
				xKeys.insertElementAt(xKey, k);
			}
			Integer rightKey = new Integer(obj.getRightEdge());
			if (!rightKeys.contains(rightKey)) {
				for (k = 0; k < rightKeys.size(); k++) {
					Integer i = (Integer) rightKeys.get(k);
					if (rightKey.intValue() < i.intValue()) {
						break;
					}
				}
				rightKeys.insertElementAt(rightKey, k);
			}

			List xList, rightList; // record by X coordinate key.
			if (byX.containsKey(xKey)) {
				xList = (List) byX.get(xKey);
			} else {
				xList = new ArrayList();
				byX.put(xKey, xList);
			}
			xList.add(obj);

			if (byRight.containsKey(rightKey)) {
				// need to record by its right edge.
				rightList = (List) byRight.get(rightKey);
			} else {
				rightList = new ArrayList();
				byRight.put(rightKey, rightList);
			}
			rightList.add(obj);
			objs.add(obj);
		}

		void setExpanded(boolean expanded) {
			this.expanded = expanded;
		}

		int size() {
			return objs.size();
		}

		ExpandObj get(int i) {
			return (ExpandObj) objs.get(i);
		}

		/**
		 * Removes every object whose right edge is below xValue, walking backwards so removals
		 * don't shift keys not yet visited.
		 */
		void trimLeft(int xValue) {
			Integer i;
			List ll;
			for (int k = rightKeys.size() - 1; k >= 0; k--) {
				i = (Integer) rightKeys.get(k);
				if (i.intValue() < xValue) {
					rightKeys.remove(k);
					ll = (List) byRight.remove(i);
					for (int m = 0; m < ll.size(); m++) {
						objs.remove(ll.get(m));
					}
				}
			}
		}

		/**
		 * Removes every object whose x is beyond xValue, walking backwards for the same reason.
		 */
		void trimRight(int xValue) {
			Integer i;
			List ll;
			for (int k = xKeys.size() - 1; k >= 0; k--) {
				i = (Integer) xKeys.get(k);
				if (i.intValue() > xValue) {
					xKeys.remove(k);
					ll = (List) byX.remove(i);
					for (int m = 0; m < ll.size(); m++) {
						objs.remove(ll.get(m));
					}
				}
			}
		}

		// find the nearest list whose right edge is at or left of x
		List findLeftList(int x) {
			// Largest right edge first, so the first match is the nearest; null when every right
			// edge exceeds x.
			for (int k = rightKeys.size() - 1; k >= 0; k--) {
				Integer pi = (Integer) rightKeys.get(k);
				if (pi.intValue() <= x) {
					return ((List) byRight.get(pi));
				}
			}
			return null;
		}

		// find the nearest list whose X is at or right of x
		List findRightList(int x) {
			// Smallest x first, so the first match is the nearest; null when every x is below the
			// argument.
			for (int k = 0; k < xKeys.size(); k++) {
				Integer pi = (Integer) xKeys.get(k);
				if (pi.intValue() >= x) {
					return ((List) byX.get(pi));
				}
			}
			return null;
		}
	}
}
