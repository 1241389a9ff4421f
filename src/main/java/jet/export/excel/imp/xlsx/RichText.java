package jet.export.excel.imp.xlsx;

import javax.xml.stream.XMLStreamWriter;

/**
 * Simple class representing the rich text string.
 */
class RichText {
  void write(XMLStreamWriter stream) {

  }

  /**
   * Append a new rich text string to this run.
   * @param text The text string.
   * @param font The font for this text string.
   */
  public void append(String text, CellFont font){

  }

}
