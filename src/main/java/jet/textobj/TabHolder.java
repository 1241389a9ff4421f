package jet.textobj;

/**
 * The part of a line from a tab stop (or the line start) to the next: its text pieces.
 */
public class TabHolder extends Holder {
}
