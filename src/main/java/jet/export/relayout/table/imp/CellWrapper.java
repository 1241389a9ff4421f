/*
 * Wraps one table-grid rectangle with its DSTableCell and those children that the Tool marks for
 * export, and can turn itself into a RectCellImp that carries the same geometry, cell and border
 * state.
 */
package jet.export.relayout.table.imp;

import java.util.List;
import java.util.Vector;

import jet.datastream.DSParagraph;
import jet.datastream.DSTableCell;
import jet.datastream.JRObjectResult;
import jet.export.relayout.table.TableCellWrap;
import jet.export.relayout.table.Tool;

/**
 * Wraps a table cell together with its exportable children.
 */
class CellWrapper extends RectInfo implements TableCellWrap
{

/**
 * False only for wrappers made by copy.
 */
private   boolean original = true;
private   List children;
private DSTableCell cell;
private Tool tool;


CellWrapper(int x, int y, int w, int h, Tool tool)
{
	super(x, y, w, h);
	this.tool = tool;
}

	void setCell(DSTableCell cell)
{this.cell = cell;}

	@Override
	public List getChildren()
	{return children;}
	void setChildren(List children)
{
	// Builds a new Vector holding only the objects that tool.isExport accepts, so later changes to
	// the given list do not affect it.
	this.children = new Vector();

	for(int i = 0; i < children.size(); i++)
	{
JRObjectResult obj = (JRObjectResult)children.get(i);
if(!tool.isExport(obj)) continue;
// 空的自由paragraph也不输出.
if (obj.getObjectType() == 262178 &&
			((DSParagraph)obj).getChildren().size() == 0 )
		continue;
this.children.add(obj);
}
}

	boolean isOriginal()
	{return original;}

	CellWrapper copy()
	{
		// The copy gets position, size and spans only; its cell, children and border settings stay
		// unset.
		CellWrapper copy = new CellWrapper(x, y, w, h, tool);
		copy.original = false;

		copy.setRowSpan(getRowSpan());
		copy.setColSpan(getColSpan());

		return copy;
		}


private int patternStyle = 0;
public int getPatternStyle()
{return patternStyle;}


boolean hasNoVisibleChildren()
{
	// A cell with no children counts as having nothing visible.
	if(children == null || children.size() == 0) return true;

	for(int i = 0; i < children.size(); i++)
	{
		JRObjectResult obj = (JRObjectResult)children.get(i);

			if(tool.isVisible(obj)) return false;
				}


	return true;
}

RectCellImp toRectCell()
{
	// copyTo then copies the border, background, shadow, span and merge state.
	RectCellImp cell = new RectCellImp(x, y,w, h);
cell.setCell(this.cell);
this.copyTo(cell);
return cell;
}

@Override
public DSTableCell getDSCell()
{
return cell;
}


int gridX(boolean forTesting)
{
	return cell.getGridX();
}

boolean isZeroSize(boolean isRow)
{
	// Reads the DS cell, so setCell must have been called first.
	if(isRow)
return  cell.getHeight() <= 0;
	else
return cell.getWidth() <= 0;
	}

}
