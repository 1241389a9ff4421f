/*
 * Keeps polygons with double coordinates as a containment tree and can flatten nested outlines
 * into pieces that fill correctly in depth order. Outlines are built with addPoint, which
 * collapses duplicate points and straight runs, and are inserted with add, which uses compare to
 * place each outline under the polygon that encloses it or to pull enclosed polygons under it.
 * Scan-line crossing records drive orientation, containment, splitting and merging; each record is
 * a double array holding the edge ends, the junction point, the edge index, the direction, and
 * then scratch slots. unfold splits each top-level child at the top row of its nested children,
 * then either re-parents them or cuts them into the outline with merge. Other methods fill, draw,
 * dump, shift, scale, save and read the whole tree.
 */
package com.mirevo.awt;

import java.awt.Color;
import java.awt.Graphics;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * One node of the containment tree: its own outline plus the polygons it encloses, held in
 * children. Outlines inserted through add are closed, so their last point repeats the first.
 */
public class ExPolygon implements Cloneable 
{    
    /**
     * These values match what direction() stores in crossing slot 7: 1 when the edge's start y is
     * larger than its end y, -1 when it is smaller, 0 when they are equal.
     */
    public static final int UPWARDS = 1;
    public static final int HORIZONTAL = 0;
    public static final int DOWNWARDS = -1;

    /**
     * roundDir holds these values; toString prints CLK only for 1, and closeWithCrossing and
     * replace leave an outline at 1.
     */
    public static final int CLOCKWISE = 1;
    public static final int ANTICLOCKWISE = -1;

    /**
     * Number of points in use. The arrays can be longer, and after closePath the last used point
     * repeats the first.
     */
    public int npoints = 0;
    public double xpoints[];
    public double ypoints[];

    /**
     * Computed lazily by getBounds and grown by addPoint. Code that writes the point arrays
     * directly must set it to null, as replace and zoom do.
     */
    protected Rect2D bounds = null;

    /**
     * Nested polygons, stored as ExPolygon elements and created on the first add. Each child's own
     * children are polygons that the child encloses.
     */
    protected Vector children;
    /**
     * Cached result of getRoundDir; 0 means not yet known.
     */
    protected int roundDir = 0;

    private static final int MODE_ZERO      = 0;
    private static final int MODE_ONE       = 1;
    private static final int MODE_TWO       = 2;
    private static final int MODE_THREE     = 3;
    private static final int MODE_FOUR      = 4;
    private static final int MODE_FIVE      = 5;
    private static final int MODE_SIX       = 6;
    private static final int MODE_SEVEN     = 7;
    private static final int MODE_EIGHT     = 8;
    private static final int MODE_NINE      = 9;
    private static final int MODE_TEN       = 10;

    private static final int MODE_CLOSE_PATH        = MODE_EIGHT;
    private static final int MODE_COMPARE           = MODE_EIGHT;
    private static final int MODE_COMPARE_TO        = 1;
    /**
     * Negative sort modes select the tie-break in compareSegments that uses each edge's far
     * endpoint; a non-negative mode compares that record slot instead.
     */
    private static final int MODE_JUNCTION_BELOW    = -1;
    private static final int MODE_DOUBLE_VALUE      = -1;
    private static final int MODE_JUNCTION_ABOVE    = -2;

    /**
     * Starts with room for four points; addPoint doubles the arrays when they fill up.
     */
    public ExPolygon() 
    {
        xpoints = new double[4];
        ypoints = new double[4];
    }

    /**
     * Deep copy. The point arrays are new arrays trimmed to npoints, cached bounds are copied with
     * Rect2D.dup, and children are duplicated recursively through dup.
     */
    public ExPolygon dup() 
    {
        ExPolygon copy = new ExPolygon();
        int i = npoints;
        copy.xpoints = new double[i];
        copy.ypoints = new double[i];
        System.arraycopy(xpoints, 0, copy.xpoints, 0, i);
        System.arraycopy(ypoints, 0, copy.ypoints, 0, i);
        copy.npoints = i;
        copy.roundDir = roundDir;
        if (bounds != null)
            copy.bounds = bounds.dup();
        if (children != null) 
        {
            int j = children.size();
            Vector v = new Vector(j);
            for (int k = 0; k < j; k++)
                v.addElement(((ExPolygon) children.elementAt(k)).dup());

            copy.children = v;
        }
        return copy;
    }

    /**
     * Inserts a polygon into the containment tree below this node. Outlines with fewer than three
     * points are ignored, and the argument is closed first, which mutates it.
     */
    public void add(ExPolygon polygon) 
    {
        if (polygon.npoints < 3)
            return;
        if (children == null)
            children = new Vector();
        polygon.closePath();
        if (VERIFY)
            polygon.verify();
        // Walks the children from the end, so removing one does not shift those still to be
        // visited. A positive compare means the new polygon encloses the child, so the child moves
        // under it; a negative one means the child encloses it, so insertion recurses into that
        // child and stops; 0 leaves both as siblings.
        for (int i = children.size() - 1; i >= 0; i--) 
        {
            ExPolygon child = getChild(i);
            if (VERIFY)
                polygon.verifyInterserction(child);
            int j = polygon.compareTo(child);
            if (j > 0) 
            {
                children.removeElementAt(i);
                polygon.add(child);
            } 
            else if (j < 0) 
            {
                child.add(polygon);
                return;
            }
        }

        // Reached when no child encloses the polygon; it becomes a sibling of every child it did
        // not absorb.
        children.addElement(polygon);
    }

    /**
     * Appends a point while keeping the outline compact. An exact repeat of the last point is
     * dropped. A point that continues a vertical or horizontal run (the previous two points and
     * the new one share x, or share y) replaces the last point instead of adding a corner.
     * Example: (0,0),(0,5) followed by (0,9) leaves (0,0),(0,9).
     */
    public void addPoint(double x, double y) 
    {
        if (npoints >= 1 && x == xpoints[npoints - 1] && y == ypoints[npoints - 1])
            return;
        if (npoints >= 2)
        {
            if (xpoints[npoints - 2] == xpoints[npoints - 1] && x == xpoints[npoints - 1]) 
            {
                xpoints[npoints - 1] = x;
                ypoints[npoints - 1] = y;
                return;
            }
            if (ypoints[npoints - 2] == ypoints[npoints - 1] && y == ypoints[npoints - 1]) 
            {
                if (compareWithTolerance(ypoints[npoints - 2], ypoints[npoints - 1]) == compareWithTolerance(ypoints[npoints - 1],
                        y)) 
                {
                    xpoints[npoints - 1] = x;
                    ypoints[npoints - 1] = y;
                    return;
                } 
                else 
                {
                    throw new RuntimeException("Overlap segs");
                }
            }
        }

        // Full arrays double in size, so from the constructor's four slots the capacity goes 4, 8,
        // 16.
        if (npoints == xpoints.length) 
        {
            double grown[] = new double[npoints * 2];
            System.arraycopy(xpoints, 0, grown, 0, npoints);
            xpoints = grown;
            grown = new double[npoints * 2];
            System.arraycopy(ypoints, 0, grown, 0, npoints);
            ypoints = grown;
        }
        xpoints[npoints] = x;
        ypoints[npoints] = y;
        npoints++;
        // Only a bounds box that is already cached is grown; otherwise getBounds later computes it
        // from all the points.
        if (bounds != null)
            expandBounds(x, y);
    }

    /**
     * Returns the cached box object itself, so a caller that changes it changes this polygon's
     * bounds. Returns null when there are no points.
     */
    public Rect2D getBounds() 
    {
        if (bounds != null)
            return bounds;
        if (npoints == 0)
            return null;
        else
            computeBounds(xpoints, ypoints, npoints);
        return bounds;
    }

    /**
     * Appends the first point when the last one differs. Because this goes through addPoint, the
     * closing point can replace the last point when it continues a straight vertical or horizontal
     * run.
     */
    public void closePath() 
    {
        if (npoints > 1 && (xpoints[npoints - 1] != xpoints[0] || ypoints[npoints - 1] != ypoints[0]))
            addPoint(xpoints[0], ypoints[0]);
    }

    /**
     * Drops the final point when it repeats the first, which turns a closed outline back into an
     * open list.
     */
    private void removeDuplicateEnd() 
    {
        if (npoints > 1 && xpoints[npoints - 1] == xpoints[0] && ypoints[npoints - 1] == ypoints[0])
            npoints--;
    }

    /**
     * Needs at least one point; with npoints of 0 it reads index -1.
     */
    private boolean isClosed() 
    {
        return xpoints[npoints - 1] == xpoints[0] && ypoints[npoints - 1] == ypoints[0];
    }

    /**
     * Scans backwards so that each shift only moves points already checked; a run of equal points
     * collapses to one.
     */
    private void removeDuplicatePoints() 
    {
        for (int i = npoints - 2; i >= 0; i--) 
        {
            if (xpoints[i] == xpoints[i + 1] && ypoints[i] == ypoints[i + 1]) 
            {
                System.arraycopy(xpoints, i + 2, xpoints, i + 1, npoints - i - 2);
                System.arraycopy(ypoints, i + 2, ypoints, i + 1, npoints - i - 2);
                npoints--;
            }
        }

    }

    /**
     * Removes the middle point of any three consecutive points that share an x or share a y. It
     * scans backwards so earlier removals do not skip indices. Example: (0,0),(5,0),(9,0) becomes
     * (0,0),(9,0).
     */
    private void removeCollinearPoints() 
    {
        double xs[] = xpoints;
        double ys[] = ypoints;
        for (int i = npoints - 3; i >= 0; i--) 
        {
            if ((xs[i] == xs[i + 1] && xs[i + 1] == xs[i + 2]
                    && compareWithTolerance(xs[i], xs[i + 1]) == compareWithTolerance(xs[i + 1], xs[i + 2]))
                    || (ys[i] == ys[i + 1] && ys[i + 1] == ys[i + 2] && compareWithTolerance(ys[i],
                            ys[i + 1]) == compareWithTolerance(ys[i + 1], ys[i + 2]))) 
            {
                System.arraycopy(xpoints, i + 2, xpoints, i + 1, npoints - i - 2);
                System.arraycopy(ypoints, i + 2, ypoints, i + 1, npoints - i - 2);
                npoints--;
            }
        }

    }

    /**
     * Takes the orientation from the leftmost crossing on the top row of the bounds. Slot 7 of
     * that record is 1 when the edge runs from larger to smaller y and -1 when it runs the other
     * way. Polygons with two or fewer points report 0, and that 0 is not cached.
     */
    public int getRoundDir() 
    {
        if (roundDir != 0)
            return roundDir;
        if (npoints > 2) 
        {
            roundDir = (int) Math.round(findOuterCrossings(getBounds().y, 8, -1)[0][7]);
            return roundDir;
        } 
        else 
        {
            return roundDir;
        }

    }

    /**
     * Seeds the minimum and maximum with the largest double so the first point sets all four
     * values; the box is stored as an origin plus width and height.
     */
    private void computeBounds(double xs[], double ys[], double count) 
    {
        double minX = 1.7976931348623157E+308D;
        double minY = 1.7976931348623157E+308D;
        double maxX = -1.7976931348623157E+308D;
        double maxY = -1.7976931348623157E+308D;

        for (int i = 0; i < count; i++)
        {
            double point = xs[i];
            minX = Math.min(minX, point);
            maxX = Math.max(maxX, point);
            point = ys[i];
            minY = Math.min(minY, point);
            maxY = Math.max(maxY, point);
        }
        bounds = new Rect2D(minX, minY, maxX - minX, maxY - minY);
    }

    /**
     * Extends the cached box to include a point. Example: with x 0 and width 10, adding x -5 gives
     * x -5 and width 15; then adding x 12 gives width max(15, 12 - (-5)) = 17.
     */
    private void expandBounds(double x, double y) 
    {
        if (x < bounds.x) 
        {
            bounds.width += bounds.x - x;
            bounds.x = x;
        } 
        else 
        {
            bounds.width = Math.max(bounds.width, x - bounds.x);
        }
        if (y < bounds.y) 
        {
            bounds.height += bounds.y - y;
            bounds.y = y;
        } 
        else 
        {
            bounds.height = Math.max(bounds.height, y - bounds.y);
        }
    }

    /**
     * Returns the x at which the segment seg (x0, y0, x1, y1) reaches height y. Example:
     * (0,0)-(10,20) at y 5 gives 0 + 10*5/20 = 2.5. findCrossings passes only non-horizontal
     * edges, so the divisor is never zero there.
     */
    private double interpolate(double seg[], double y) 
    {
        return seg[0] + ((seg[2] - seg[0]) * (y - seg[1])) / (seg[3] - seg[1]);
    }

    /**
     * Builds one crossing record for each edge that meets the horizontal line at y. Slots 0 to 3
     * hold the edge ends, 4 and 5 the junction, 6 the index of the edge's start point and 7 its
     * direction; recordSize leaves extra slots free for callers. Horizontal edges are skipped.
     * Besides edges that pass strictly across y, type -1 also takes edges whose smaller y equals
     * y, and type 1 takes edges whose larger y equals y. This way a vertex lying on the line is
     * counted only through the edges leaving it toward one side. Returns null when y is outside
     * the bounds or no edge qualifies.
     */
    private double[][] findCrossings(double y, int recordSize, int type) 
    {
        Rect2D r = getBounds();
        if (y < r.y || y > r.y + r.height)
            return null;
        // On the bottom row for type -1, or the top row for type 1, no edge could qualify, so the
        // scan ends early.
        if (type == -1 && y == r.y + r.height)
            return null;
        if (type == 1 && y == r.y)
            return null;
        Vector v = new Vector();
        double x0 = xpoints[0];
        double y0 = ypoints[0];
        for (int i = 1; i < npoints; i++) 
        {
            double x = xpoints[i];
            double y2 = ypoints[i];
            double maxY = Math.max(y0, y2);
            double minY = Math.min(y0, y2);
            if (minY != maxY && (minY < y && y < maxY || type == -1 && minY == y || type == 1 && maxY == y)) 
            {
                double crossing[] = new double[recordSize];
                crossing[0] = x0;
                crossing[1] = y0;
                crossing[2] = x;
                crossing[3] = y2;
                crossing[4] = interpolate(new double[] { x0, y0, x, y2 }, y);
                crossing[5] = y;
                crossing[6] = i - 1;
                crossing[7] = direction(y0, y2);
                v.addElement(crossing);
            }
            x0 = x;
            y0 = y2;
        }

        if (v.size() == 0) 
        {
            return (double[][]) null;
        } else 
        {
            double[][] c = new double[v.size()][];
            v.copyInto(c);
            // Records come back sorted by junction x. Ties are broken by each edge's far end: type
            // 1 uses mode -1, which compares the endpoint with the smaller y, and other types use
            // mode -2, which compares the endpoint with the larger y.
            sort(c, type != 1 ? -2 : -1);
            return c;
        }
    }

    /**
     * Returns only the leftmost and rightmost crossing at y. The line must have crossings, because
     * a null from findCrossings is dereferenced here.
     */
    private double[][] findOuterCrossings(double y, int i, int j) 
    {
        double[][] r = findCrossings(y, i, j);
        double outer[][] = {r[0], r[r.length-1]};
        return outer;
    }

    /**
     * Reorders this polygon's points so the outline starts and ends at its leftmost crossing on y
     * and runs in orientation 1. It then scans again with 11-slot records: slot 8 gets each
     * crossing's rank from left to right, slot 9 its rank along the outline (sorted by slot 6),
     * and slot 10 is a use counter. Both arrays hold the same record objects, so a rank written
     * through one is seen through the other.
     */
    private ExPolygon[] splitAtLevel(double y, int ydir) 
    {
        // This rewrites the point arrays, so the edge indices in the records scanned next refer to
        // the new point order.
        closeWithCrossing(findCrossings(y, 8, ydir)[0]);        

        double[][] crossings = findCrossings(y, 11, ydir);
        int count = crossings.length;

        double[][] crossingByStart = new double[count][];
        for (int i = 0; i < count; i++) 
        {
            crossingByStart[i] = crossings[i];
            crossingByStart[i][8] = i;
        }

        double[][] crossingsByEnd = new double[count][];
        for (int i = 0; i < count; i++) 
            crossingsByEnd[i] = crossings[i];

        sort(crossingsByEnd, 6);
        for (int i = 0; i < count; i++) 
            crossingsByEnd[i][9] = i;
        return collectPieces(ydir, crossingByStart, crossingsByEnd, count);
    }

    /**
     * Pairs each crossing, taken in left-to-right order, with the crossing that follows it along
     * the outline (its slot 9 rank plus one). The outline between the two forms one stretch of a
     * piece. When the far end lies two or more places away in x order, the loop chains further
     * pairs, starting beside the far end and moving toward the start, until it reaches the start's
     * x neighbour. All pairs found this way make one piece. Slot 10 counts uses, so a crossing
     * already taken does not start another piece.
     */
    private ExPolygon[] collectPieces(int ydir, double[][] crossingsByStart,  double[][] crossingByEnd, int count) 
    {
        Vector pieces = new Vector();
        Vector edgeList = new Vector();
        // ydir 1 takes starts from left to right; ydir -1 mirrors this from right to left and
        // appends the starting pair after the chained ones.
        if (ydir == 1) 
        {
            int currentStartIndex = 0;
            do 
            {
                // Skips crossings already used by an earlier piece; running past the last crossing
                // ends the scan.
                while (currentStartIndex < count && (int) crossingsByStart[currentStartIndex][10] != 0)
                    currentStartIndex++;
                if (currentStartIndex == count)
                    break;

                edgeList.setSize(0);
                int i = currentStartIndex;
                double startCrossing[] = crossingsByStart[i];
                // Example: a start ranked 2 along the outline pairs with the record ranked 3.
                double endCrossing[] = crossingByEnd[(int) startCrossing[9] + 1];
                startCrossing[10]++;
                endCrossing[10]++;
                edgeList.addElement(startCrossing);
                edgeList.addElement(endCrossing);
                int currentXorder = (int) startCrossing[8];
                int endXorder = (int) endCrossing[8];
                if (endXorder - currentXorder >= 2) 
                {
                    int j = endXorder - 1;
                    while (true) 
                    {
                        double innerStart[] = crossingsByStart[j];
                        double innerEnd[] = crossingByEnd[(int) innerStart[9] + 1];
                        int k = (int) innerEnd[8];
                        edgeList.addElement(innerStart);
                        edgeList.addElement(innerEnd);
                        innerStart[10]++;
                        innerEnd[10]++;
                        // Stops when the chain lands on the crossing just right of the start in x
                        // order, which closes the piece.
                        if (k - currentXorder == 1)
                            break;
                        j = k - 1;
                    }

                }
                double edges[][] = new double[edgeList.size()][];
                edgeList.copyInto(edges);
                pieces.addElement(buildPiece(edges, ydir));
                currentStartIndex++;
            } while (true);
        } 
        else 
        {
            int currentStartIndex = count - 1;
collect:     do 
            {
        // Moves left to the nearest crossing whose use counter is still 0; when none is left,
        // collection ends.
        do 
        {
            if (currentStartIndex < 0)
                        break collect;
                    if ((int) crossingsByStart[currentStartIndex][10] == 0)
                        break;
                    currentStartIndex--;
                } while (true);

                edgeList.setSize(0);
                int i = currentStartIndex;
                double startCrossing[] = crossingsByStart[i];
                double endCrossing[] = crossingByEnd[(int) startCrossing[9] + 1];
                int currentXorder = (int) startCrossing[8];
                int endXorder = (int) endCrossing[8];
                if (currentXorder - endXorder >= 2) 
                {
                    int j = endXorder + 1;
                    while (true) 
                    {
                        double innerStart[] = crossingsByStart[j];
                        double innerEnd[] = crossingByEnd[(int) innerStart[9] + 1];
                        int k = (int) innerEnd[8];
                        edgeList.addElement(innerStart);
                        edgeList.addElement(innerEnd);
                        innerStart[10]++;
                        innerEnd[10]++;
                        if (currentXorder - k == 1)
                            break;
                        j = k + 1;
                    }

                }
                edgeList.addElement(startCrossing);
                edgeList.addElement(endCrossing);
                startCrossing[10]++;
                endCrossing[10]++;
                double edges[][] = new double[edgeList.size()][];
                edgeList.copyInto(edges);
                pieces.addElement(buildPiece(edges, ydir));
                currentStartIndex--;
            } while (true);
        }

        ExPolygon[] result = new ExPolygon[pieces.size()];
        pieces.copyInto(result);
        return result;
    }

    /**
     * Builds one piece from (start, end) crossing pairs and then closes the path. When i is -1,
     * the piece first gets the end point of the edge in the last record. The repeats this creates
     * where a junction coincides with a vertex are dropped by addPoint.
     */
    private ExPolygon buildPiece(double edges[][], int i) 
    {
        ExPolygon poly = new ExPolygon();
        int len = edges.length;
        if (i == -1) 
        {
            int seg = (int) edges[len - 1][6];
            poly.addPoint(xpoints[seg + 1], ypoints[seg + 1]);
        }
        // Example: a pair that starts on edge 2 and ends on edge 6 adds the start junction, points
        // 3 to 6, and then the end junction unless point 6 already is that junction.
        for (int i1 = 0; i1 < len; i1 += 2) 
        {
            double edge[] = edges[i1];
            int segnum = (int) edge[6];
            poly.addPoint(edge[4], edge[5]);
            if (edge[4] != xpoints[segnum + 1] || edge[5] != ypoints[segnum + 1])
                poly.addPoint(xpoints[segnum + 1], ypoints[segnum + 1]);
            double endEdge[] = edges[i1 + 1];
            int endSegnum = (int) endEdge[6];
            for (int k = segnum + 2; k <= endSegnum; k++)
                poly.addPoint(xpoints[k], ypoints[k]);

            if (endEdge[4] != xpoints[endSegnum] || endEdge[5] != ypoints[endSegnum])
                poly.addPoint(endEdge[4], endEdge[5]);
        }

        poly.closePath();
        return poly;
    }

    /**
     * Cuts p1 into p0 where they share p1's top row. p1 is rotated to start at its leftmost
     * crossing on that row, and each crossing there is matched to the segment of p0 that holds its
     * junction. The outer two crossings splice p1's outline into p0, which is replaced in place.
     * Each inner pair of crossings yields a separate polygon built from the points of p1 and p0
     * between them. Returns null when there are fewer than four crossings.
     */
    private static ExPolygon[] merge(ExPolygon p0, ExPolygon p1) 
    {
        p1.closeWithCrossing(p1.findCrossings(p1.getBounds().y, 8, -1)[0]);
        double crossings[][] = p1.findCrossings(p1.getBounds().y, 9, -1);
        int crossingCount = crossings.length;
        for (int i = 0; i < crossingCount; i++) 
            crossings[i][8] = -1D;

        int touched = 0;
        // Scans p0's segments from the last one. A crossing matches segment i when its junction is
        // that segment's start point, or when the segment is horizontal at the junction's y and
        // runs toward larger x, with the start included and the end excluded. touched counts
        // matches so the search stops once every crossing is matched.
        for (int i = p0.npoints - 2; i >= 0; i--) 
        {
            double x1 = p0.xpoints[i];
            double y1 = p0.ypoints[i];
            double x2 = p0.xpoints[i + 1];
            double y2 = p0.ypoints[i + 1];
            for (int i1 = 0; i1 < crossingCount; i1++) 
            {
                if (touched >= crossingCount)
                    break;
                double crossing[] = crossings[i1];
                if (crossing[8] >= 0.0D)
                    continue;
                double cx = crossing[4];
                double cy = crossing[5];
                if (x1 == cx && y1 == cy || y1 == y2 && y1 == cy && x1 <= cx && cx < x2) 
                {
                    crossing[8] = i;
                    touched++;
                }
            }

        }

        // Scratch arrays twice the size of both outlines together. replace copies out of them, so
        // they can be reused for each extra polygon and then for p0.
        double ax[] = new double[(p0.npoints + p1.npoints) * 2];
        double ay[] = new double[(p0.npoints + p1.npoints) * 2];
        int npoints = 0;
        // Crossings beyond the outer two come in pairs. Example: six crossings give (6 - 2) / 2 =
        // 2 extra polygons, built from crossings 1-2 and 3-4.
        int holeCount = (crossingCount - 2) / 2;
        ExPolygon ret[] = null;
        if (holeCount > 0) 
        {
            ret = new ExPolygon[holeCount];
            for (int i1 = 0; i1 < holeCount; i1++) 
            {
                double leftCross[] = crossings[i1 * 2 + 1];
                double right[] = crossings[(i1 + 1) * 2];
                int leftOutsideSeg = (int) Math.round(right[8]);
                int leftInsideSeg = (int) Math.round(leftCross[8]);
                int rightOutsideSeg = (int) Math.round(right[6]) + 1;
                int rightInsideSeg = (int) Math.round(leftCross[6]);
                npoints = 0;
                // Walks p1 backwards from the point after the right record's edge down to the left
                // record's edge start. It then walks p0 forward between the two matched segments.
                // It ends at the right junction unless p0's point at the left record's matched
                // index already equals it.
                for (int k = rightOutsideSeg; k >= rightInsideSeg; k--) 
                {
                    ax[npoints] = p1.xpoints[k];
                    ay[npoints++] = p1.ypoints[k];
                }

                for (int i2 = leftInsideSeg + 1; i2 <= leftOutsideSeg; i2++) 
                {
                    ax[npoints] = p0.xpoints[i2];
                    ay[npoints++] = p0.ypoints[i2];
                }

                if (p0.xpoints[leftInsideSeg] != right[4] || p0.ypoints[leftInsideSeg] != right[5]) 
                {
                    ax[npoints] = right[4];
                    ay[npoints++] = right[5];
                }
                ExPolygon poly = new ExPolygon();
                poly.replace(ax, ay, npoints);
                ret[i1] = poly;
            }

        }
        // The outer outline is built from: p0 up to the segment matched by the last crossing; that
        // segment's start point unless it equals the first crossing's junction; p1 backwards
        // between the edges of the first and last crossings; then the rest of p0 after the segment
        // matched by the first crossing.
        npoints = 0;
        double leftCross[] = crossings[0];
        double rightCross[] = crossings[crossingCount - 1];
        int leftToLeftOutsideSeg = (int) Math.round(leftCross[8]) + 1;
        int rightToLeftOutsideSeg = (int) Math.round(rightCross[8]);
        int leftToLeftInsideSeg = (int) Math.round(leftCross[6]) + 1;
        int rightToLeftInsideSeg = (int) Math.round(rightCross[6]);
        for (int i1 = 0; i1 < rightToLeftOutsideSeg; i1++) 
        {
            ax[npoints] = p0.xpoints[i1];
            ay[npoints++] = p0.ypoints[i1];
        }

        if (p0.xpoints[rightToLeftOutsideSeg] != leftCross[4] || p0.ypoints[rightToLeftOutsideSeg] != leftCross[5]) 
        {
            ax[npoints] = p0.xpoints[rightToLeftOutsideSeg];
            ay[npoints++] = p0.ypoints[rightToLeftOutsideSeg];
        }
        for (int i1 = leftToLeftInsideSeg; i1 >= rightToLeftInsideSeg; i1--) 
        {
            ax[npoints] = p1.xpoints[i1];
            ay[npoints++] = p1.ypoints[i1];
        }

        for (int i1 = leftToLeftOutsideSeg; i1 < p0.npoints; i1++) 
        {
            ax[npoints] = p0.xpoints[i1];
            ay[npoints++] = p0.ypoints[i1];
        }

        // replace drops cached bounds and marks the outline as orientation 1; closePath then
        // restores the closing point.
        p0.replace(ax, ay, npoints);
        p0.closePath();
        return ret;
    }

    /**
     * Flattens nesting below the top level. Each top-level child that has children of its own is
     * split at the smallest top y among those children, once with ydir 1 and once with ydir -1,
     * and the pieces take the child's place. The grandchildren then go to a ydir -1 piece that
     * encloses them. Those whose top matches the piece's top within 1e-5 are cut into it by merge,
     * and their own children plus the extra polygons from merge move up to this level. The rest
     * become children of that piece.
     */
    public void unfold() 
    {
        if (children == null || children.size() == 0)
            return;
        
        int idx = 0;
        ExPolygon child;
        // a split child is re-examined at the same index until it has no nested children
        while (idx < children.size()) 
        {
            child = getChild(idx);
            Vector localChildren = child.children;
            if (localChildren == null || localChildren.size() == 0)
            {
                idx++;
                continue;
            }
            int len = localChildren.size();
            // minX ends as the smallest bounds.y among the grandchildren, which is the row where
            // the first of them starts.
            double minX = 1.7976931348623157E+308D;

            for (int i = 0; i < len; i++)
            {
                ExPolygon gChild = (ExPolygon) localChildren.elementAt(i);
                minX = Math.min(minX, gChild.getBounds().y);
            }
            ExPolygon[] rResult = child.splitAtLevel(minX, 1);
            ExPolygon[] rResult2 = child.splitAtLevel(minX, -1);
            int rNum = rResult.length;
            int rNum2 = rResult2.length;
            // The first piece reuses the child's slot, so the loop examines it next. When the ydir
            // 1 split yields nothing, the first ydir -1 piece takes the slot and is skipped when
            // the other pieces are appended.
            if (rNum > 0)
                children.setElementAt(rResult[0], idx);
            else
                children.setElementAt(rResult2[0], idx);

            for (int k = 1; k < rNum; k++)
                children.addElement(rResult[k]);

            for (int k = rNum <= 0 ? 1 : 0; k < rNum2; k++)
                children.addElement(rResult2[k]);

            for (int k = 0; k < rNum2 && localChildren.size() > 0; k++) 
            {
                ExPolygon parentChild = rResult2[k];
                int gSize = localChildren.size();
                for (int count = gSize - 1; count >= 0; count--) 
                {
                    ExPolygon gChild = (ExPolygon) localChildren.elementAt(count);
                    // Only grandchildren that this piece encloses are handled here; the others
                    // stay for the next piece.
                    if (parentChild.compareTo(gChild) <= 0)
                        continue;
                    if (compareWithTolerance(parentChild.getBounds().y, gChild.getBounds().y) == 0) 
                    {
                        Vector grandChildren = gChild.children;
                        if (grandChildren != null) 
                        {
                            for (int i = 0; i < grandChildren.size(); i++)
                                children.addElement((ExPolygon) grandChildren.elementAt(i));

                        }
                        ExPolygon result[] = merge(parentChild, gChild);
                        if (result != null) 
                        {
                            for (int i = 0; i < result.length; i++)
                                children.addElement(result[i]);

                        }
                    } 
                    else  
                    {
                        if (parentChild.children == null)
                            parentChild.children = new Vector();
                        parentChild.children.addElement(gChild);
                    }
                    // Each handled grandchild leaves the old list, so the piece loop stops early
                    // once all are placed.
                    localChildren.removeElementAt(count);
                }

            }

        }

        // Splitting and merging can leave three points in a straight run; these are thinned once
        // at the end.
        int count = children.size();
        for (idx = 0; idx < count; idx++)
            getChild(idx).removeCollinearPoints();

    }

    /**
     * Copies the first npoints entries into this polygon, reusing the arrays when they are large
     * enough. It drops cached bounds and sets roundDir to 1 without recomputing it.
     */
    private void replace(double ax[], double ay[], int npoints) 
    {
        if (xpoints.length < npoints) 
        {
            xpoints = new double[npoints];
            ypoints = new double[npoints];
        }
        System.arraycopy(ax, 0, xpoints, 0, npoints);
        System.arraycopy(ay, 0, ypoints, 0, npoints);
        this.npoints = npoints;
        bounds = null;
        roundDir = 1;
    }

    /**
     * Calls getRoundDir and getBounds, which can fill those caches as a side effect. Coordinates
     * are truncated to int, so the printed points are approximate.
     */
    public String toString() 
    {
        StringBuffer buf = new StringBuffer();
        buf.append(getClass().getName()).append("@").append(hashCode());
        buf.append("{n=").append(npoints).append(" ");
        buf.append("round=").append(getRoundDir() != 1 ? "ACLK" : "CLK").append(" ");
        Rect2D r = getBounds();
        if (r != null)
        {
            buf.append("bounds ").append(r.x + "_" + r.y + "_" + r.width + "_" + r.height + " ");
        }
        for (int i = 0; i < npoints; i++) 
        {
            buf.append(" ");
            buf.append((int) xpoints[i]).append("_").append((int) ypoints[i]);
        }
        buf.append("}");
        return buf.toString();
    }

    /**
     * Rotates the outline so its first and last points are the crossing's junction and it runs in
     * orientation 1, reversing the point order when the current orientation is not 1. Counting the
     * closing copy, the open list grows by one point when the junction is a vertex and by two when
     * it lies inside an edge. Nothing changes when the junction is already point 0 and the
     * orientation is 1.
     */
    private void closeWithCrossing(double crossing[]) 
    {
        double x1 = crossing[0];
        double y1 = crossing[1];
        double x2 = crossing[2];
        double y2 = crossing[3];
        double cx = crossing[4];
        double cy = crossing[5];
        int starterSegIdx = (int) Math.round(crossing[6]);
        int roundDir = getRoundDir();
        boolean onLeft = cx == x1 && cy == y1;
        boolean onRight = cx == x2 && cy == y2;
        if (onLeft && starterSegIdx == 0 && roundDir == 1)
            return;
        // The closing copy of point 0 is dropped so the rotation does not carry a duplicate into
        // the middle of the new list.
        if (xpoints[npoints - 1] == xpoints[0] && ypoints[npoints - 1] == ypoints[0]) 
            npoints--;
        
        // the junction point becomes both the first and the last point
        int rNpoints = npoints + (onLeft || onRight ? 1 : 2);
        double rXpoints[] = new double[rNpoints];
        double rYpoints[] = new double[rNpoints];
        rXpoints[0] = cx;
        rYpoints[0] = cy;
        rXpoints[rNpoints - 1] = cx;
        rYpoints[rNpoints - 1] = cy;
        if (roundDir == 1) 
        {
            double x, y, xx, yy;
            int adSegNum, neSegNum;
            // A junction at the far end of its edge is re-based on the following edge, whose start
            // point it is, wrapping to edge 0 after the last one.
            if (onRight) 
            {
                starterSegIdx = starterSegIdx != npoints - 1 ? starterSegIdx + 1 : 0;
                x = xpoints[starterSegIdx];
                y = ypoints[starterSegIdx];
                xx = xpoints[starterSegIdx + 1];
                yy = ypoints[starterSegIdx + 1];
                adSegNum = 1;
                neSegNum = 0;
            }
            // New order: the junction, the points after the edge start up to the end, then points
            // 0 through the edge start, then the junction again.
            System.arraycopy(xpoints, starterSegIdx + 1, rXpoints, 1, npoints - starterSegIdx - 1);
            System.arraycopy(ypoints, starterSegIdx + 1, rYpoints, 1, npoints - starterSegIdx - 1);
            System.arraycopy(xpoints, 0, rXpoints, npoints - starterSegIdx, starterSegIdx + 1);
            System.arraycopy(ypoints, 0, rYpoints, npoints - starterSegIdx, starterSegIdx + 1);            
        } 
        else 
        {            
            int adSegNum, neSegNum;
            double x, y, xx, yy;
            // For the reversed walk, a junction at the start of its edge is re-based on the
            // previous edge, wrapping to the last point.
            if (onLeft) 
            {
                starterSegIdx = starterSegIdx != 0 ? starterSegIdx - 1 : npoints - 1;
                x = xpoints[starterSegIdx];
                y = ypoints[starterSegIdx];
                xx = xpoints[starterSegIdx + 1];
                yy = ypoints[starterSegIdx + 1];
                adSegNum = 0;
                neSegNum = 1;
            }
            
            // Reversed order: the junction, points from the edge start down to 0, then from the
            // last point down to just after the edge start, then the junction again.
            int ii = 1;
            for (int i = starterSegIdx; i >= 0; i--) 
            {
                rXpoints[ii] = xpoints[i];
                rYpoints[ii] = ypoints[i];
                ii++;
            }

            for (int i = npoints - 1; i > starterSegIdx; i--) 
            {
                rXpoints[ii] = xpoints[i];
                rYpoints[ii] = ypoints[i];
                ii++;
            }
        }
        npoints = rNpoints;
        xpoints = rXpoints;
        ypoints = rYpoints;
        this.roundDir = 1;
    }

    /**
     * Positive when this polygon encloses other, negative when other encloses this one, and 0
     * otherwise.
     */
    public int compareTo(ExPolygon other) 
    {
        return compare(this, other);
    }

    /**
     * Decides containment on a single scan line: the top row of the overlap of the two bounding
     * boxes. Crossings of both outlines on that row are tagged 1 or 2 in slot 8, merged and sorted
     * left to right. If the leftmost and rightmost come from different polygons, the result is 0.
     * Otherwise the parity of the leftmost polygon's crossings before the first crossing of the
     * other polygon decides. Example: tags 1,2,2,1 give 1; tags 1,1,2,2,1,1 give 0; tags 2,1,1,2
     * give -1.
     */
    public static int compare(ExPolygon poly1, ExPolygon poly2) 
    {
        Rect2D b1 = poly1.getBounds();
        Rect2D b2 = poly2.getBounds();
        Rect2D bounds = b1.intersection(b2);
        // An overlap without positive width and height means the two cannot nest.
        if (bounds.width <= 0.0D || bounds.height <= 0.0D)
            return 0;

        // scan line at the top of the common area
        double line = bounds.y;
        
        double[][] seg1 = poly1.findCrossings(line, 9, -1);
        double[][] seg2 = poly2.findCrossings(line, 9, -1);
        
        int seg1Len = seg1.length;
        int seg2Len = seg2.length;
        
        for (int i = 0, j = seg1Len; i < j; i++)
            seg1[i][8] = MODE_ONE;

        for (int i = 0, j = seg2Len; i < j; i++)
            seg2[i][8] = MODE_TWO;

        // Merge seg1 and seg2
        double segs[][] = new double[seg1Len+seg2Len][];
        System.arraycopy(seg1, 0, segs, 0, seg1Len);
        System.arraycopy(seg2, 0, segs, seg1Len, seg2Len);
        int segsLen = seg1Len + seg2Len;
        
        sort(segs, MODE_JUNCTION_ABOVE);
        if (segs[0][8] != segs[segsLen - 1][8])
            return 0;
        
        int cmp = 1;
        double sgn = segs[0][8];
        
        // skip crossings belonging to the same polygon as the first one
        for (; segs[cmp][8] == sgn && cmp < segsLen-1;)
            cmp++;
        
        if (cmp % 2 == 0)
            return 0;
        else 
            return compareWithTolerance(segs[cmp][8], sgn);
    }

    /**
     * Orders two crossing records. A non-negative mode compares that slot within 1e-5. Modes -1
     * and -2 compare junction x and, only on an exact tie, the slope toward each edge's far
     * endpoint. Mode -1 uses the endpoint with the smaller y and mode -2 the one with the larger
     * y, chosen through the direction in slot 7.
     */
    private static final int compareSegments(double[] crossing1, double[] crossing2, int mode) 
    {
        if (mode >= 0)
            return compareWithTolerance(crossing1[mode], crossing2[mode]);
        
        switch (mode) 
        {
            case MODE_JUNCTION_ABOVE:
            case MODE_JUNCTION_BELOW: 
            {
                double junc1X = crossing1[4];
                double junc2X = crossing2[4];
                if (junc1X != junc2X)
                    return compareWithTolerance(junc1X, junc2X);
                
                double points[];
                double points1[];
                if (mode == -1) 
                {
                    if (crossing1[7] == 1.0D)
                        points = new double[] { crossing1[4], crossing1[5], crossing1[2], crossing1[3] };
                    else
                        points = new double[] { crossing1[4], crossing1[5], crossing1[0], crossing1[1] };
                    
                    if (crossing2[7] == 1.0D)
                        points1 = new double[] { crossing2[4], crossing2[5], crossing2[2], crossing2[3] };
                    else
                        points1 = new double[] { crossing2[4], crossing2[5], crossing2[0], crossing2[1] };
                    
                } 
                else if (mode == -2) 
                {
                    if (crossing1[7] == 1.0D)
                        points = new double[] { crossing1[4], crossing1[5], crossing1[0], crossing1[1] };
                    else
                        points = new double[] { crossing1[4], crossing1[5], crossing1[2], crossing1[3] };
                    if (crossing2[7] == 1.0D)
                        points1 = new double[] { crossing2[4], crossing2[5], crossing2[0], crossing2[1] }; 
                    else
                        points1 = new double[] { crossing2[4], crossing2[5], crossing2[2], crossing2[3] };
                } 
                else 
                {
                    throw new RuntimeException("unsupport type " + mode);
                }
                return compareByDirection(points, points1);
            }
        }
        
        throw new RuntimeException("Unsupport compareTo type " + mode);
    }

    /**
     * Compares two rays that start at (x1,y1) and (x3,y3): first by start x within 1e-5, then by
     * cross product, with the sign flipped for rays pointing toward smaller y. Example: rays from
     * (0,0) to (1,1) and to (-1,1) give compare(1*1, 1*-1) = 1, times sign(1 - 0) = 1, so the ray
     * leaning right sorts after.
     */
    private static int compareSlopes(double x1, double y1, double x2, double y2, double x3,
            double y3, double x4, double y4) 
    {
        int ret;
        if ((ret = compareWithTolerance(x1, x3)) != 0)
            return ret;
        return compareWithTolerance((x2 - x1) * (y4 - y3), (y2 - y1) * (x4 - x3)) * compareWithTolerance(y2, y1);
    }

    private static int compareByDirection(double points1[], double points2[]) 
    {
        return compareSlopes(points1[0], points1[1], points1[2], points1[3], points2[0], points2[1],
                points2[2], points2[3]);
    }

    /**
     * Sorts in place using compareSegments with the given mode. The array must not be empty,
     * because c[0] is read.
     */
    private static final void sort(double c[][], int type) 
    {
        sort(c, 0, c.length - 1, type);
    }

    /**
     * Recursive-thirds sort: it orders the two ends, then sorts the first two thirds, the last two
     * thirds, and the first two thirds again. Example: for indices 0 to 5, k = 2, giving ranges
     * 0-3, 2-5 and 0-3. It takes about n^2.7 comparisons.
     */
    public static final void sort(double c[][], int i, int j, int type) 
    {
        if (compareSegments(c[i], c[j], type) > 0) 
        {
            double tmp[] = c[i];
            c[i] = c[j];
            c[j] = tmp;
        }
        if (i + 1 >= j)
            return;
        int k = (j - i + 1) / 3;
        sort(c, i, j - k, type);
        sort(c, i + k, j, type);
        sort(c, i, j - k, type);
    }

    /**
     * Reverses in place and returns the same array.
     */
    private static final Object[] reverse(Object array[]) 
    {
        int l = array.length;
        int len = l / 2;
        l--;
        for (int i = 0; i < len; i++) 
        {
            Object tmp = array[i];
            array[i] = array[l - i];
            array[l - i] = tmp;
        }
        return array;
    }

    /**
     * Reverses in place and returns the same array.
     */
    private static final double[] reverse(double array[]) 
    {
        int l = array.length;
        int len = l / 2;
        l--;
        for (int i = 0; i < len; i++) 
        {
            double tmp = array[i];
            array[i] = array[l - i];
            array[l - i] = tmp;
        }
        return array;
    }

    /**
     * Returns 1 when v1 > v2, -1 when v1 < v2 and 0 when they are equal; findCrossings stores this
     * as the edge direction.
     */
    private static final int direction(double v1, double v2) 
    {
        return v1 == v2 ? 0 : v1 > v2 ? 1 : -1;
    }

    /**
     * Returns the sign of v1 - v2, treating differences under 1e-05 as equal; NaN on either side
     * also yields 0.
     */
    private static final int compareWithTolerance(double v1, double v2) 
    {
        if (Math.abs(v1 - v2) < 1e-05D)
            return 0;
        
        if (v1 > v2)
            return 1;
        
        return v1 < v2 ? -1 : 0;
    }

    /**
     * When true, add checks each inserted outline and its intersections with existing children,
     * printing reports instead of failing.
     */
    public static boolean VERIFY = false;
    private static final boolean DRAW_OUTLINE = false;
    private static final double EPSILON = 1e-05D;

    private final ExPolygon getChild(int i) 
    {
        return (ExPolygon) children.elementAt(i);
    }

    /**
     * Fills this outline, then the children from last to first, so nested outlines are painted
     * over their parent.
     */
    public void fill(Graphics graphics, double dx, double dy) 
    {
        fillOutline(graphics, dx, dy);
        if (children != null)
            for (int i = children.size() - 1; i >= 0; i--)
                getChild(i).fill(graphics, dx, dy);

    }

    /**
     * JGraphics is unwrapped to its underlying graphics. A Rasterable target gets double
     * coordinates shifted by dx, dy; any other target gets ints. The int path rounds point and
     * offset separately: x 1.4 with dx 1.4 gives 1 + 1 = 2, not round(2.8) = 3.
     */
    public void fillOutline(Graphics graphics, double dx, double dy) 
    {
        if (npoints < 2)
            return;
        
        if (graphics instanceof JGraphics)
            graphics = ((JGraphics) graphics).getImpl();
        
        if (graphics instanceof Rasterable) 
        {
            double xs[] = new double[npoints];
            double ys[] = new double[npoints];
            for (int i = 0; i < npoints; i++) 
            {
                xs[i] = xpoints[i] + dx;
                ys[i] = ypoints[i] + dy;
            }

            ((Rasterable) graphics).fillPolygon(xs, ys, npoints);
        } 
        else 
        {
            int ixs[] = new int[npoints];
            int iys[] = new int[npoints];
            for (int i = 0; i < npoints; i++) 
            {
                ixs[i] = (int) Math.round(xpoints[i]) + (int) Math.round(dx);
                iys[i] = (int) Math.round(ypoints[i]) + (int) Math.round(dy);
            }

            graphics.fillPolygon(ixs, iys, npoints);
        }
    }

    static int drawCount = 0;
    public static Graphics g;

    public void draw(Graphics graphics, double dx, double dy) 
    {
        draw(graphics, dx, dy, false);
    }

    /**
     * Strokes outlines recursively, in the same order as fill.
     */
    public void draw(Graphics graphics, double dx, double dy, boolean exact) 
    {
        drawOutline(graphics, dx, dy, exact);
        if (children != null)
            for (int i = children.size() - 1; i >= 0; i--)
                getChild(i).draw(graphics, dx, dy, exact);

    }

    /**
     * Strokes each edge with rounded ends and adds the closing edge only when the last point
     * differs from the first, so open and closed lists draw the same.
     */
    public void drawOutline(Graphics graphics, double dx, double dy, boolean exact) 
    {
        if (npoints <= 1)
            return;
        
        double x0 = xpoints[0] ;
        double y0 = ypoints[0];
        
        for (int i = 1; i < npoints; i++) 
        {
            double x1 = xpoints[i];
            double y1 = ypoints[i];
            drawLine(graphics, dx + x0, dy + y0, dx + x1, dy + y1);
            x0 = x1;
            y0 = y1;
        }

        double x1 = xpoints[0];
        double y1 = ypoints[0];
        
        if (x0 != x1 || y0 != y1)
            drawLine(graphics, dx + x0, dy + y0, dx + x1, dy + y1);
    }

    public static void drawLine(Graphics graphics, double x1, double y1, double x2, double y2) 
    {
        graphics.drawLine((int) Math.round(x1), (int) Math.round(y1), (int) Math.round(x2), (int) Math.round(y2));
    }

    /**
     * Moves this polygon, its cached bounds and all descendants by minus (dx, dy); a shift does
     * not change roundDir, so it is kept.
     */
    public void adjust(double dx, double dy) 
    {
        for (int i = 0; i < npoints; i++) 
        {
            xpoints[i] -= dx;
            ypoints[i] -= dy;
        }

        if (bounds != null) 
        {
            bounds.x -= dx;
            bounds.y -= dy;
        }
        
        if (children == null || children.size() == 0)
            return;
        
        for (int i = 0; i < children.size(); i++)
            getChild(i).adjust(dx, dy);

    }

    /**
     * Scales every point in the tree about the origin and drops cached bounds and orientation so
     * they are recomputed from the scaled points. A polygon with no points keeps its caches.
     */
    public void zoom(double scale) 
    {
        for (int i = 0; i < npoints; i++) 
        {
            xpoints[i] *= scale;
            ypoints[i] *= scale;
            bounds = null;
            roundDir = 0;
        }

        if (children == null)
            return;
        
        for (int i = 0; i < children.size(); i++)
            getChild(i).zoom(scale);

    }

    /**
     * Checks every edge of this outline against every edge of other with getLineJunc and reports
     * crossings that lie strictly inside both edges; touching at an endpoint is not reported.
     * Returns true when none is found; otherwise prints both trees and a stack trace, then returns
     * false.
     */
    public boolean verifyInterserction(ExPolygon other) 
    {
        StringBuffer interSB = new StringBuffer();
        for (int i = 0; i < npoints - 1; i++) 
        {
            double x1 = xpoints[i];
            double y1 = ypoints[i];
            double x2 = xpoints[i + 1];
            double y2 = ypoints[i + 1];
            for (int j = 0; j < other.npoints - 1; j++) 
            {
                double inters[][] = getLineJunc(x1, y1, x2, y2, other.xpoints[j], other.ypoints[j],
                        other.xpoints[j + 1], other.ypoints[j + 1]);
                if (inters != null && inters.length > 0)
                    interSB.append("this seg " + x1 + "_" + y1 + "_" + x2 + "_" + y2 + " intersects with other "
                            + other.xpoints[j] + "_" + other.ypoints[j] + "_" + other.xpoints[j + 1] + "_"
                            + other.ypoints[j + 1] + "\n");
            }

        }
        if (interSB.length() == 0)
            return true;
        
        System.err.println("*** Verify intersection ***");
        dump(MODE_ONE);
        other.dump(MODE_ONE);
        System.err.println("Found following errors");
        System.err.print(interSB);
        (new Exception()).printStackTrace(System.err);
        System.err.println("***************************");
        return false;
    }

    /**
     * Reports problems by printing rather than throwing: fewer than three points, an unclosed
     * outline, consecutive duplicate points, crossings between edges at least three apart, and
     * caches that differ from a fresh computation.
     */
    public void verify() 
    {
        int npoints = this.npoints;
        double xpoints[] = this.xpoints;
        double ypoints[] = this.ypoints;
        StringBuffer errSB = new StringBuffer();
        if (npoints <= 2)
            errSB.append("Points are less than 3\n");
        if (!isClosed())
            errSB.append("Unclosed\n");
        int i = 0;
        for (int j = npoints - 1; i < j; i++)
            if (xpoints[i] == xpoints[i + 1] && ypoints[i] == ypoints[i + 1])
                errSB.append("Dup points are at " + i + " " + xpoints[i] + "_" + ypoints[i] + "\n");

        i = 0;
        for (int j = npoints - 2; i < j; i++) 
        {
            if (xpoints[i] == xpoints[i + 1] && xpoints[i + 1] == xpoints[i + 2] && compareWithTolerance(xpoints[i],
                    xpoints[i + 1]) != compareWithTolerance(xpoints[i + 1], xpoints[i + 2]))
                errSB.append("Overlap segs at X, pos " + i + " " + xpoints[i] + "_" + ypoints[i] + " "
                        + xpoints[i + 1] + "_" + ypoints[i + 1] + " " + xpoints[i + 2] + "_" + ypoints[i + 2] + "\n");
            if (ypoints[i] == ypoints[i + 1] && ypoints[i + 1] == ypoints[i + 2] && compareWithTolerance(ypoints[i],
                    ypoints[i + 1]) != compareWithTolerance(ypoints[i + 1], ypoints[i + 2]))
                errSB.append("Overlap segs at Y, pos " + i + " " + xpoints[i] + "_" + ypoints[i] + " "
                        + xpoints[i + 1] + "_" + ypoints[i + 1] + " " + xpoints[i + 2] + "_" + ypoints[i + 2] + "\n");
        }

        i = 0;
        for (int j = npoints - 3; i < j; i++) 
        {
            for (int i1 = i + 3, j1 = npoints - 2; i1 < j1; i1++) 
            {
                double inters[][] = getLineJunc(xpoints[i], ypoints[i], xpoints[i + 1], ypoints[i + 1], xpoints[i1],
                        ypoints[i1], xpoints[i1 + 1], ypoints[i1 + 1]);
                
                if (inters != null && inters.length == 1)
                    errSB.append("intersects seg " + i + " and " + i1 + ", " + xpoints[i] + "_" + ypoints[i] + "_"
                            + xpoints[i + 1] + "_" + ypoints[i + 1] + " " + xpoints[i1] + "_" + ypoints[i1] + "_"
                            + xpoints[i1 + 1] + "_" + ypoints[i1 + 1] + ", junc:" + inters[0][0] + "_" + inters[0][1]);
            }

        }

        // The bounds check clears the cache, recomputes it through getBounds and compares the
        // result with the old box.
        if (bounds != null) 
        {
            Rect2D org = bounds;
            bounds = null;
            if (!org.equals(getBounds())) 
            {
                errSB.append("Exprired bounds, org " + bounds + ", new " + getBounds() + "\n");
                bounds = org;
            }
        }
        
        if (roundDir != 0) 
        {
            int org = roundDir;
            roundDir = 0;
            if (org != getRoundDir()) 
            {
                errSB.append("Exprired roundDir, org " + org + ", new " + roundDir + "\n");
                roundDir = org;
            }
        }
        if (errSB.length() > 0) 
        {
            System.err.println("*** Verify polygon ***");
            dump(MODE_ONE);
            System.err.println("Found Following errors:");
            System.err.print(errSB.toString());
            (new Exception()).printStackTrace();
            System.err.println("**********************");
        }
    }

    /**
     * Array form of getLineJunc: each argument holds x1, y1, x2, y2.
     */
    public static double[][] getLineJunc(double seg[], double seg1[]) 
    {
        return getLineJunc(seg[0], seg[1], seg[2], seg[3], seg1[0], seg1[1], seg1[2], seg1[3]);
    }

    /**
     * Intersects two segments through their slope-intercept lines. Returns null when both lie on
     * one line. Returns an empty array when they are parallel, meet within 1e-5 of any endpoint,
     * or meet outside either segment. Returns {{x, y}} when they cross inside both. Example:
     * (0,0)-(2,2) and (0,2)-(2,0) have slopes 1 and -1 and intercepts 0 and 2, so x = (0 - 2) /
     * (-1 - 1) = 1 and the result is {{1, 1}}.
     */
    public static double[][] getLineJunc(double x1, double y1, double x2, double y2, double x3,
            double y3, double x5, double y5) 
    {
        // A vertical first segment has no slope, so the two segments swap roles. Two vertical
        // segments are either on one line or parallel.
        if (x1 == x2) 
        {
            if (x3 == x5)
                return x1 == x3 ? (double[][]) null : new double[0][];
            
            double tmp = x1;
            x1 = x3;
            x3 = tmp;
            
            tmp = x2;
            x2 = x5;
            x5 = tmp;
            
            tmp = y1;
            y1 = y3;
            y3 = tmp;
            
            tmp = y2;
            y2 = y5;
            y5 = tmp;
        }
        double a1 = (y2 - y1) / (x2 - x1);
        double b1 = y1 - a1 * x1;
        double x4;
        if (x3 == x5) 
        {
            x4 = x3;
        } 
        else 
        {
            double a2 = (y5 - y3) / (x5 - x3);
            double b2 = y3 - a2 * x3;
            if (a2 == a1)
                return b2 == b1 ? (double[][]) null : new double[0][];
            
            x4 = (b1 - b2) / (a2 - a1);
        }
        
        double y4 = a1 * x4 + b1;
        if (compareWithTolerance(x1, x4) == 0 && compareWithTolerance(y1, y4) == 0
                || compareWithTolerance(x2, x4) == 0 && compareWithTolerance(y2, y4) == 0
                || compareWithTolerance(x3, x4) == 0 && compareWithTolerance(y3, y4) == 0
                || compareWithTolerance(x5, x4) == 0 && compareWithTolerance(y5, y4) == 0)
            return new double[0][];
        
        // The junction must lie between the ends of both segments on each axis; equal signs from
        // the two comparisons mean it sits between them.
        if (compareWithTolerance(x1, x4) == compareWithTolerance(x4, x2)
                && compareWithTolerance(y1, y4) == compareWithTolerance(y4, y2)
                && compareWithTolerance(x3, x4) == compareWithTolerance(x4, x5)
                && compareWithTolerance(y3, y4) == compareWithTolerance(y4, y5))
            return (new double[][] { { x4, y4 } });
        
        return new double[0][];
    }

    /**
     * Union of the children's bounds. The root's own points are ignored, and a root without
     * children throws.
     */
    public Rect2D getOutlineRect() 
    {
        if (children == null || children.size() == 0) 
            throw new RuntimeException("Null ExPolygon");
        
        Rect2D rect = getChild(0).getBounds();
        for (int i = 1; i < children.size(); i++)
            rect = rect.union(getChild(i).getBounds());

        return rect;
    }

    /**
     * Shifts the tree so the children's combined box starts at (0, 0) and returns the old corner.
     * The box is duplicated first because, with a single child, getOutlineRect returns that
     * child's cached bounds object, and the shift itself moves that object.
     */
    public double[] adjust() 
    {
        Rect2D rect = getOutlineRect().dup();
        adjust(rect.x, rect.y);
        return new double[] { rect.x, rect.y };
    }

    /**
     * Rounds each value to the nearest int before passing it to Graphics.
     */
    public static void drawRect(Graphics g, double x, double y, double width, double height) 
    {
        g.drawRect((int) Math.round(x), (int) Math.round(y), (int) Math.round(width), (int) Math.round(height));
    }

    public static void fillRect(Graphics g, double x, double y, double width, double height) 
    {
        g.fillRect((int) Math.round(x), (int) Math.round(y), (int) Math.round(width), (int) Math.round(height));
    }

    public static void drawString(Graphics g, String string, double x, double y) 
    {
        g.drawString(string, (int) Math.round(x), (int) Math.round(y));
    }

    /**
     * Prints one crossing record to standard output with its coordinates truncated.
     */
    public static void dump(double c[]) 
    {
        dump(c, System.out, false);
    }

    /**
     * Slot 7 prints as UP for 1, DOWN for -1 and HORI for 0. Records longer than ten slots show
     * slots 8 to 10 as the x rank, outline rank and use counter set by splitAtLevel; shorter
     * records print any extra slots by index.
     */
    public static void dump(double c[], PrintStream ps, boolean exact) 
    {
        if (exact)
            ps.print("seg:" + c[0] + "_" + c[1] + "_" + c[2] + "_" + c[3] + " junc:" + c[4] + "_" + c[5] + " segnum:"
                    + c[6] + ((int) c[7] != 1 ? ((int) c[7] != -1 ? ((int) c[7] != 0 ? " UNKNOWN DIR " + c[7] : " HORI")
                            : " DOWN") : " UP"));
        else
            ps.print("seg:" + (int) c[0] + "_" + (int) c[1] + "_" + (int) c[2] + "_" + (int) c[3] + " junc:"
                    + (int) c[4] + "_" + (int) c[5] + " segnum:" + c[6] + ((int) c[7] != 1 ? ((int) c[7] != -1 ? ((int) c[7] != 0 ? " UNKNOWN DIR " + c[7] : " HORI")
                            : " DOWN") : " UP"));
        
        if (c.length > 10) 
        {
            ps.print(" xodr:" + (int) c[8]);
            ps.print(" segodr:" + (int) c[9]);
            ps.print(" touched:" + (int) c[10]);
        } 
        else 
        {
            for (int i = 8; i < c.length; i++)
                ps.print(" " + i + ":" + c[i]);
        }
        ps.println();
    }

    public void dump(int level) 
    {
        dump(level, true);
    }

    /**
     * Indents two spaces per level and prints either the full text or just the hash code. Children
     * are always printed as full text, one level deeper.
     */
    public void dump(int level, boolean exact) 
    {
        for (int i = 0; i < level; i++)
            System.out.print("  ");

        System.out.print("" + level + ": ");
        if (exact)
            System.out.println(this);
        else
            System.out.println(hashCode());
        if (children != null)
            for (int i = 0; i < children.size(); i++)
                getChild(i).dump(level + 1);

    }

    /**
     * Paints the tree with one color per depth from COLORS; a depth of 6 or more would index past
     * the six colors.
     */
    public void dump(Graphics g, int x, int y) 
    {
        drawLevel(g, x, y, 0);
    }

    /**
     * Writes the tree as text, one line per polygon, each point written as x_y followed by a
     * comma. The point-less root prints an empty line, top-level children are unindented, and each
     * deeper level adds three spaces. An I/O error is printed and otherwise ignored.
     */
    public void save(String filename) 
    {
        try 
        {
            PrintStream ps = new PrintStream(new FileOutputStream(filename));
            save(ps, -1);
            ps.close();
        } catch (IOException ioe) 
        {
            ioe.printStackTrace();
        }
    }

    private void save(PrintStream ps, int level) throws IOException 
    {
        if (npoints > 0) 
        {
            for (int i = 0; i < level; i++)
                ps.print("   ");
            for (int i1 = 0; i1 < npoints; i1++)
                ps.print("" + xpoints[i1] + "_" + ypoints[i1] + ",");
        }
        
        ps.println();
        if (children == null)
            return;
        
        for (int i = 0; i < children.size(); i++)
            getChild(i).save(ps, level + 1);

    }

    /**
     * Reads the format written by save. Each non-blank line not starting with # or ; becomes one
     * polygon, and add rebuilds the nesting from the geometry, so indentation is not needed.
     * Numbers are split on spaces, commas and underscores and taken in x, y pairs; an odd count on
     * a line makes nextToken throw. Lines with fewer than three points are dropped by add. Returns
     * null after printing an I/O error.
     */
    public static ExPolygon read(String filename) 
    {
        try 
        {
            DataInputStream dis = new DataInputStream(new FileInputStream(filename));
            ExPolygon ret = new ExPolygon();
            String line = null;
            while ((line = dis.readLine()) != null) 
            {
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#") || line.startsWith(";"))
                    continue;
                
                ExPolygon p = new ExPolygon();
                StringTokenizer tk = new StringTokenizer(line, " ,_");
                
                while (tk.hasMoreTokens()) 
                {
                    String xstr = tk.nextToken();
                    String ystr = tk.nextToken();
                    p.addPoint(new Double(xstr), new Double(ystr));
                }
                ret.add(p);
            }
            dis.close();
            return ret;
        } 
        catch (IOException ioe) 
        {
            ioe.printStackTrace();
        }
        return null;
    }

    /**
     * fill paints the whole subtree in this depth's color; the recursion then repaints each child
     * in its own depth's color, so deeper levels end up on top.
     */
    private void drawLevel(Graphics g, int x, int y, int level) 
    {
        g.setColor(COLORS[level]);
        fill(g, x, y);
        
        if (children == null)
            return;
        
        for (int i = 0; i < children.size(); i++)
            getChild(i).drawLevel(g, x, y, level + 1);
    }

    /**
     * Indexed by tree depth in drawLevel, starting with white for the root.
     */
    private static final Color[] COLORS = { Color.white, Color.black, Color.blue, Color.red, Color.green,
            Color.yellow };
}
