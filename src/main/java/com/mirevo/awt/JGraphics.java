/*
 * A Graphics that passes every drawing, state and clip call unchanged to the Graphics it wraps,
 * and returns that object's results. Color, font, clip, paint mode and translation are kept only
 * in the wrapped object, so values set through this wrapper are read back from it. create wraps
 * the copy in a new JGraphics, and dispose releases the wrapped graphics.
 */
package com.mirevo.awt;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.ImageObserver;
import java.text.AttributedCharacterIterator;

/**
 * A Graphics that hands every call on to the graphics it wraps, its implementation.
 */
public class JGraphics extends Graphics 
{
    /**
     * Set once by the constructor and never checked for null, so a null graphics makes every call
     * throw a NullPointerException.
     */
    protected Graphics impl;

    /**
     * The caller's graphics is kept, not copied, so state changed through either the caller's
     * object or this wrapper is seen by both.
     */
    public JGraphics(Graphics impl) 
    {
        this.impl = impl;
    }

    /**
     * Returns the very object wrapped; calls made on it directly change the state this wrapper
     * reads.
     */
    public Graphics getImpl() 
    {
        return impl;
    }

    /**
     * The copy is wrapped again so a child graphics stays a JGraphics; it has its own state and
     * must be disposed on its own.
     */
    public Graphics create() 
    {
        return new JGraphics(impl.create());
    }

    /**
     * Moves the origin of the wrapped graphics, so every later coordinate, clip included, is
     * relative to the new origin.
     */
    public void translate(int x, int y) 
    {
        impl.translate(x, y);
    }

    public Color getColor() 
    {
        return impl.getColor();
    }

    public void setColor(Color c) 
    {
        impl.setColor(c);
    }

    public void setPaintMode() 
    {
        impl.setPaintMode();
    }

    /**
     * Stays in effect in the wrapped graphics for all later drawing until setPaintMode is called.
     */
    public void setXORMode(Color c) 
    {
        impl.setXORMode(c);
    }

    public Font getFont() 
    {
        return impl.getFont();
    }

    public void setFont(Font font) 
    {
        impl.setFont(font);
    }

    public FontMetrics getFontMetrics(Font f) 
    {
        return impl.getFontMetrics(f);
    }

    /**
     * Per the Graphics contract this is null when no clip is set.
     */
    public Rectangle getClipBounds() 
    {
        return impl.getClipBounds();
    }

    /**
     * Intersects the current clip with the rectangle, while setClip below replaces the clip
     * outright.
     */
    public void clipRect(int x, int y, int width, int height) 
    {
        impl.clipRect(x, y, width, height);
    }

    public void setClip(int x, int y, int width, int height) 
    {
        impl.setClip(x, y, width, height);
    }

    public Shape getClip() 
    {
        return impl.getClip();
    }

    public void setClip(Shape clip) 
    {
        impl.setClip(clip);
    }

    public void copyArea(int x, int y, int width, int height, int dx, int dy) 
    {
        impl.copyArea(x, y, width, height, dx, dy);
    }

    public void drawLine(int x1, int y1, int x2, int y2) 
    {
        impl.drawLine(x1, y1, x2, y2);
    }

    public void fillRect(int x, int y, int width, int height) 
    {
        impl.fillRect(x, y, width, height);
    }

    public void clearRect(int x, int y, int width, int height) 
    {
        impl.clearRect(x, y, width, height);
    }

    public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) 
    {
        impl.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
    }

    public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) 
    {
        impl.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
    }

    public void drawOval(int x, int y, int width, int height) 
    {
        impl.drawOval(x, y, width, height);
    }

    public void fillOval(int x, int y, int width, int height) 
    {
        impl.fillOval(x, y, width, height);
    }

    public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) 
    {
        impl.drawArc(x, y, width, height, startAngle, arcAngle);
    }

    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) 
    {
        impl.fillArc(x, y, width, height, startAngle, arcAngle);
    }

    public void drawPolyline(int xPoints[], int yPoints[], int nPoints) 
    {
        impl.drawPolyline(xPoints, yPoints, nPoints);
    }

    public void drawPolygon(int xPoints[], int yPoints[], int nPoints) 
    {
        impl.drawPolygon(xPoints, yPoints, nPoints);
    }

    public void fillPolygon(int xPoints[], int yPoints[], int nPoints) 
    {
        impl.fillPolygon(xPoints, yPoints, nPoints);
    }

    public void drawString(String str, int x, int y) 
    {
        impl.drawString(str, x, y);
    }

    public void drawString(AttributedCharacterIterator iterator, int x, int y) 
    {
        impl.drawString(iterator, x, y);
    }

    /**
     * Per the Graphics contract this returns false while the image is not fully loaded; the
     * observer is told as more of it arrives.
     */
    public boolean drawImage(Image img, int x, int y, ImageObserver observer) 
    {
        return impl.drawImage(img, x, y, observer);
    }

    public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer) 
    {
        return impl.drawImage(img, x, y, width, height, observer);
    }

    public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer) 
    {
        return impl.drawImage(img, x, y, bgcolor, observer);
    }

    public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor, ImageObserver observer) 
    {
        return impl.drawImage(img, x, y, width, height, bgcolor, observer);
    }

    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, ImageObserver observer) 
    {
        return impl.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, observer);
    }

    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, Color bgcolor, ImageObserver observer) 
    {
        return impl.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, bgcolor, observer);
    }

    /**
     * Releases the wrapped graphics, the one getImpl returns; neither this wrapper nor that object
     * may be drawn on afterwards.
     */
    public void dispose() 
    {
        impl.dispose();
    }
}
