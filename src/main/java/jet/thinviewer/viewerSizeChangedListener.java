package jet.thinviewer;

import java.awt.Dimension;

/**
 * Told by a viewer when its size or its scroll position changes, so that
 * the window holding it can fit its scroll bars.
 */
public interface viewerSizeChangedListener {

    public void viewerSizeChanged(Dimension size);

    /**
     * Told when the content size changes without a new viewer size being given.
     */
    public void changeContentsSize();

    public void scrolls(int px, int py);

    public void setScrollPosition(int x, int y);

    public int[] getScrollPosition();
}
