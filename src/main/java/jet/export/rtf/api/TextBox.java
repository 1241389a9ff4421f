package jet.export.rtf.api;

/**
 * A text box of an RTF page; a page takes the one its object factory made.
 */
public interface TextBox {
}
