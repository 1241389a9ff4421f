package jet.export.rtf.api;

/**
 * A table of an RTF page; a page takes the one its object factory made.
 */
public interface Table {
}
