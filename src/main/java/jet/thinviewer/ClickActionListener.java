package jet.thinviewer;

import jet.connect.Record;

/**
 * Told the record of a field the user clicked in the viewer.
 */
public interface ClickActionListener {

    /**
     * Called with the record behind the clicked field.
     */
    public void clickOnField(Record record);
}
