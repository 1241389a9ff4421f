/*
 * Table container that stores two attach indexes in the data stream, gets its resolution from the
 * enclosing page, gathers the fields of sibling sections and draws an optional border. The two
 * indexes are written as ints after the parent's properties, which is why propLength adds 8.
 */
package jet.datastream;

import guitools.toolkit.Unit;

import java.awt.Color;
import java.awt.Graphics;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.util.Containable;

public class DSTable extends DSContainer
{
  /**
   * Both indexes stay -1 until they are set or read from the stream.
   */
  int topAttachIndex = -1;
  int bottomAttachIndex = -1;
  Vector fields = new Vector();

  public DSTable()
  {
    super();
  }

  public void setTopAttachIndex(int e)
  {
    topAttachIndex = e;
  }

  public int getTopAttachIndex()
  {
    return topAttachIndex;
  }

  public void setBottomAttachIndex(int e)
  {
    bottomAttachIndex = e;
  }
  public int getBottomAttachIndex()
  {
    return bottomAttachIndex;
  }
  protected void readProperties(DataInput diIn, DSDataStreamable coldTransporter) throws IOException, JRStopEngineException
  {
    super.readProperties(diIn, coldTransporter);
    topAttachIndex = diIn.readInt();
    bottomAttachIndex = diIn.readInt();
  }

  protected void writeProperties(DataOutput doOut) throws IOException
  {
    super.writeProperties(doOut);
    doOut.writeInt(topAttachIndex);
    doOut.writeInt(bottomAttachIndex);
  }

  protected int propLength()
  {
    int pLen = super.propLength();
    pLen += 8;
    return pLen;
  }

  /**
   * Climbs the parents until the first DSPage and uses that page's communicator resolution; with
   * no page above, the global Unit resolution is used. Each non-page parent is cast to
   * JRObjectResult to continue the climb.
   */
  public final int getResolution()
  {
  	DSPage page = null;
  	JRObjectResult obj = this;
  	Containable parent = null;
  	while ((parent = obj.getParent()) != null)
  	{
  		if (parent instanceof DSPage)
  		{
  			page = (DSPage)parent;
  			break;
  		}
  		obj = (JRObjectResult)parent;
  	}

  	if (page == null)
  		return Unit.getResolution();
  	else
  		return page.owner.getCommunicator().getResolution();
  }

  public Object clone()
  {
    return dup(new DSTable());
  }

  public DSTable dup(DSTable t)
  {
    super.dup(t);
    t.topAttachIndex = topAttachIndex;
    t.bottomAttachIndex = bottomAttachIndex;
    return t;
  }

  /**
   * Collects the DSField children of every DSSection under this table's parent and caches them. An
   * empty cache triggers a rescan, so a parent with no such fields is scanned on every call; a
   * non-null parent is required.
   */
  Vector getFields()
  {
    if (fields.size() == 0)
    {
      Vector v = getParent().getChildren();
      for (int i = 0; i < v.size(); i++)
      {
        if (v.elementAt(i) instanceof DSSection)
        {
          Vector children = ((DSSection)v.elementAt(i)).getChildren();
          for (int j = 0; j < children.size(); j++)
          {
            if (children.elementAt(j) instanceof DSField)
            {
              fields.addElement(children.elementAt(j));
            }
          }
        }
      }
    }
    return fields;
  }
  public void paint(Graphics g)
  {
    boolean showBorder = ((Boolean)getPropertyByName("ShowBorder").getObject()).booleanValue();
    // The border is drawn after the parent paints so it lies on top, and it is inset by one pixel
    // so its right and bottom edges stay inside the bounds.
    super.paint(g);
    if(showBorder)
    {
      g.setColor(Color.black);
      g.drawRect(0, 0, getBounds().width - 1, getBounds().height - 1);
    }

  }
}
