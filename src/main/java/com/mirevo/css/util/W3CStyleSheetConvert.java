package com.mirevo.css.util;

import com.mirevo.css.sac.impl.parser.JCSSDOMParser;

import java.io.IOException;
import java.io.StringReader;

import jet.log.JRLogger;

import org.w3c.css.sac.InputSource;
import org.w3c.dom.css.CSSRuleList;
import org.w3c.dom.css.CSSStyleSheet;

/**
 * Turns a style sheet of another DOM implementation into a JCSSStyleSheet by reading the text of
 * its rules again.
 */
public class W3CStyleSheetConvert {
    private static JRLogger logger = JRLogger.getLogger(W3CStyleSheetConvert.class.getName());

    /**
     * Returns the converted sheet, or null when its text can not be read again.
     */
    public CSSStyleSheet convertW3CStyleSheet(CSSStyleSheet sheet) {
        StringBuffer text = new StringBuffer();
        CSSRuleList rules = sheet.getCssRules();
        for (int i = 0; i < rules.getLength(); i++) {
            // Each rule's text goes on its own line. The text is read again by JCSSDOMParser,
            // which leaves out @import, @font-face and unknown at-rules.
            text.append(rules.item(i).getCssText()).append('\n');
        }
        try {
            InputSource source = new InputSource(new StringReader(text.toString()));
            // The new sheet keeps the href of the old one as its URI.
            source.setURI(sheet.getHref());
            return JCSSDOMParser.newInstance().parseStyleSheet(source);
        } catch (IOException e) {
            // A failure is logged and gives null, never an exception.
            if (logger.isErrorEnabled())
                logger.error("Can not convert style sheet " + sheet.getHref(), e);
            return null;
        }
    }
}
