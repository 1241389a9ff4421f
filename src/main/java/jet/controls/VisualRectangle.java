package jet.controls;

/** An object that takes a rectangle on the page. */
public interface VisualRectangle {
}
