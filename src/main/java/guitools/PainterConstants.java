package guitools;

/** Sizes shared by the objects that paint boxes and fields. */
public interface PainterConstants {
	/** width of the shadow of a box, in units (0.05 inch) */
	int DEFAULT_SHADOW_WIDTH = 288;
}
