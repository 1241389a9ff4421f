package jet.export.excel.type1;

import java.util.Vector;

import jet.export.util.IntArrayList;
import jet.export.util.IntHashtable;

/**
 * Places the pictures of an axis over the slots a layout manager made. The start and end of a
 * picture are moved as the edges around them were moved and become edges of their own, so the
 * picture covers the slots between them; each is given as the slot it starts (the edge after the
 * last slot for an end there) and the offset into that slot.
 */
public class ImageLocMaker
{
	private Vector images;
	private IntArrayList listXY;
	private IntArrayList positions;
	private IntHashtable locateMap;
	private Vector imageInfo;

	/**
	 * @param images int[] {start, span} of each picture, in the coordinates before the layout
	 * @param bounds the edges of the slots after the layout
	 * @param positions the edges before the layout
	 * @param locateMap each edge before the layout to its place after it
	 */
	public ImageLocMaker(Vector images, IntArrayList bounds, IntArrayList positions, IntHashtable locateMap)
	{
		this.images = images;
		// The class works on its own list, so the picture edges added later never reach the
		// caller's bounds.
		this.listXY = new IntArrayList();
		this.listXY.addAll(bounds);
		this.positions = positions;
		this.locateMap = locateMap;
	}

	public void makeImageLocation()
	{
		// With no images, imageInfo ends up an empty vector and listXY keeps only the bounds.
		int count = images == null ? 0 : images.size();
		int[][] places = new int[count][2];
		for (int i = 0; i < count; i++)
		{
			int[] image = (int[]) images.elementAt(i);
			places[i][0] = locate(image[0]);
			// The end is start plus span, so a picture ends on the edge just after its last unit.
			places[i][1] = locate(image[0] + image[1]);
			// Each edge is added once; a duplicate would make an empty slot.
			for (int j = 0; j < 2; j++)
				if (listXY.indexOf(places[i][j]) < 0)
					listXY.add(places[i][j]);
		}
		// Sorting must wait until all edges are in, because setSlot relies on ascending order.
		listXY.sort();
		imageInfo = new Vector(count);
		for (int i = 0; i < count; i++)
		{
			int[] info = new int[4];
			setSlot(places[i][0], info, 0);
			setSlot(places[i][1], info, 2);
			imageInfo.addElement(info);
		}
	}

	/** the place after the layout of a coordinate before it, moved as the nearest edge below it */
	private int locate(int x)
	{
		// A mapped edge moves exactly to its mapped place. Any other coordinate keeps its distance
		// to the nearest mapped edge below it, e.g. edge 100 mapped to 120 puts 130 at 150. With
		// no mapped edge below, the nearest above is used; with none at all, the coordinate stays
		// where it is.
		if (locateMap.containsKey(x))
			return locateMap.get(x);
		int below = Integer.MIN_VALUE;
		int above = Integer.MAX_VALUE;
		for (int i = 0; i < positions.size(); i++)
		{
			int p = positions.get(i);
			if (!locateMap.containsKey(p))
				continue;
			if (p <= x && p > below)
				below = p;
			if (p > x && p < above)
				above = p;
		}
		if (below != Integer.MIN_VALUE)
			return locateMap.get(below) + (x - below);
		if (above != Integer.MAX_VALUE)
			return locateMap.get(above) - (above - x);
		return x;
	}

	/** puts the slot of the place and the offset into it at info[at] and info[at + 1] */
	private void setSlot(int place, int[] info, int at)
	{
		// Places passed here were all added to listXY, so the slot is the place's own edge and the
		// offset is 0.
		int slot = 0;
		for (int i = 0; i < listXY.size(); i++)
		{
			if (listXY.get(i) <= place)
				slot = i;
		}
		info[at] = slot;
		info[at + 1] = place - listXY.get(slot);
	}

	/** the edges of the slots, with those the pictures added */
	public IntArrayList getListXY()
	{
		return listXY;
	}

	/** the places of the pictures, int[] {first slot, offset, last slot, offset} each */
	public Vector getImageInfo()
	{
		return imageInfo;
	}

	public IntHashtable getLocateMap()
	{
		return locateMap;
	}
}
