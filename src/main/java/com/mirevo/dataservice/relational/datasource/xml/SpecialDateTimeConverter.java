package com.mirevo.dataservice.relational.datasource.xml;

import java.util.Vector;

/**
 * Rebuilds the timestamps of a list split on white space when the timestamp pattern holds white
 * space itself: each timestamp then spans as many pieces as the pattern has words.
 */
public class SpecialDateTimeConverter {

    private int piecesPerValue;

    private String delim;

    /**
     * @param pattern the timestamp pattern, null or empty for the xsd:dateTime form (one word)
     * @param delim the delimiter the list was split on
     */
    public SpecialDateTimeConverter(String pattern, String delim) {
        this.delim = (delim == null || delim.length() == 0) ? " " : delim;
        int words = 0;
        if (pattern != null)
            for (String w : pattern.trim().split("\\s+"))
                if (w.length() > 0)
                    words++;
        // A pattern such as "yyyy-MM-dd HH:mm:ss" has 2 words; a null or blank pattern counts as
        // 1.
        piecesPerValue = Math.max(1, words);
    }

    /**
     * @param pieces the list split on white space, empty pieces already dropped
     * @return the timestamps, each joined back from its pieces with the delimiter
     */
    public Vector parseValue(String[] pieces) {
        Vector values = new Vector();
        // With 2 pieces per value, [d1, t1, d2, t2] gives "d1 t1" and "d2 t2"; a short last group
        // is joined from the pieces left.
        for (int i = 0; i < pieces.length; i += piecesPerValue) {
            StringBuffer sb = new StringBuffer(pieces[i]);
            for (int j = i + 1; j < i + piecesPerValue && j < pieces.length; j++)
                sb.append(delim).append(pieces[j]);
            values.add(sb.toString());
        }
        return values;
    }
}
