package jet.controls;

/** A property whose value names a business-logic column. */
public interface JetBLColumnable {
}
