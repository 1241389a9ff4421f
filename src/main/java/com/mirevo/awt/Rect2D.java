package com.mirevo.awt;

/**
 * A rectangle with double coordinates: x and y of its upper left corner, its width and height.
 */
public class Rect2D 
{
    public double x;
    public double y;
    public double width;
    public double height;

    public Rect2D(double x, double y, double width, double height) 
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * The fields are public and mutable, so callers who change a rectangle take a copy here first.
     */
    public Rect2D dup() 
    {
        return new Rect2D(x, y, width, height);
    }

    /**
     * The common area of the two rectangles; its width or height is not positive when they do
     * not overlap.
     */
    public Rect2D intersection(Rect2D r) 
    {
        // Touching rectangles give a width or height of 0. Disjoint ones give a negative value,
        // not an empty rectangle at the origin.
        double x1 = Math.max(x, r.x);
        double y1 = Math.max(y, r.y);
        double x2 = Math.min(x + width, r.x + r.width);
        double y2 = Math.min(y + height, r.y + r.height);
        return new Rect2D(x1, y1, x2 - x1, y2 - y1);
    }

    /**
     * The smallest rectangle holding both rectangles.
     */
    public Rect2D union(Rect2D r) 
    {
        // The union does not skip an empty or negative rectangle: its corner still widens the
        // result.
        double x1 = Math.min(x, r.x);
        double y1 = Math.min(y, r.y);
        double x2 = Math.max(x + width, r.x + r.width);
        double y2 = Math.max(y + height, r.y + r.height);
        return new Rect2D(x1, y1, x2 - x1, y2 - y1);
    }

    public boolean equals(Object obj) 
    {
        if (!(obj instanceof Rect2D))
            return false;
        Rect2D r = (Rect2D) obj;
        return x == r.x && y == r.y && width == r.width && height == r.height;
    }

    public int hashCode() 
    {
        // Multiplication binds before ^, so y, width and height are each scaled before the xor. A
        // rectangle with swapped coordinates then usually hashes differently.
        long bits = Double.doubleToLongBits(x) ^ Double.doubleToLongBits(y) * 31
            ^ Double.doubleToLongBits(width) * 37 ^ Double.doubleToLongBits(height) * 43;
        // Folds the high 32 bits into the low ones before the int cast.
        return (int) (bits ^ (bits >>> 32));
    }

    public String toString() 
    {
        return "Rect2D[x=" + x + ",y=" + y + ",width=" + width + ",height=" + height + "]";
    }
}
