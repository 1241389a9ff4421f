/*
 * Keeps an ordered list of media names, filled from a SAC media list or by splitting text, and
 * joins it back as comma-separated text. Index lookups out of range give null instead of throwing,
 * deleting an absent name throws NOT_FOUND_ERR, and appending a present name moves it to the end.
 */
package com.mirevo.dom.css.impl;

import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.DOMException;
import org.w3c.dom.stylesheets.MediaList;

/**
 * The media names of a sheet or of an @media rule.
 */
public class MediaListImpl implements MediaList {
    private Vector media = new Vector();

    public MediaListImpl() {
    }

    public MediaListImpl(org.w3c.css.sac.SACMediaList list) {
        if (list != null) {
            for (int i = 0; i < list.getLength(); i++) {
                media.addElement(list.item(i));
            }
        }
    }

    public String getMediaText() {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < media.size(); i++) {
            if (i > 0) {
                buffer.append(", ");
            }
            buffer.append(media.elementAt(i));
        }
        return buffer.toString();
    }

    public void setMediaText(String mediaText) throws DOMException {
        // Cleared first so the parsed text replaces the list rather than extending it.
        media.removeAllElements();
        // Comma and space are each a delimiter and empty tokens are skipped, so "screen, print"
        // gives exactly two names.
        StringTokenizer tokens = new StringTokenizer(mediaText, ", ");
        while (tokens.hasMoreTokens()) {
            media.addElement(tokens.nextToken());
        }
    }

    public int getLength() {
        return media.size();
    }

    public String item(int index) {
        return index < 0 || index >= media.size() ? null : (String) media.elementAt(index);
    }

    public void deleteMedium(String oldMedium) throws DOMException {
        // removeElement compares with equals and drops only the first match.
        if (!media.removeElement(oldMedium)) {
            throw new DOMException(DOMException.NOT_FOUND_ERR, oldMedium);
        }
    }

    public void appendMedium(String newMedium) throws DOMException {
        // Removing before adding keeps names unique: ["screen", "print"] appended with "screen"
        // becomes ["print", "screen"].
        media.removeElement(newMedium);
        media.addElement(newMedium);
    }

    public String toString() {
        return getMediaText();
    }
}
