package jet.export.rtf.api;

/**
 * A paragraph of an RTF page; a page takes the one its object factory made.
 */
public interface Paragraph {
}
