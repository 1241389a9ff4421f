package jet.controls;

/** A property whose value names a data column. */
public interface JetColumnable {
}
