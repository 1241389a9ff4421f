package com.mirevo.awt;

/**
 * A graphics that fills shapes given in double coordinates, without rounding them first.
 */
public interface Rasterable 
{
    /**
     * Coordinates are used unrounded, so adjacent fills share edges exactly. Only the first
     * npoints entries of each array are read.
     */
    public void fillPolygon(double xs[], double ys[], int npoints);
}
