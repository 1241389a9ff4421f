/*
 * Each parse method creates a fresh SAC parser by reflection, with LoggingErrorHandler installed.
 * For sheets, rules and declarations, it hands the SAC events to a new Builder that fills the
 * target object. Builder keeps three stacks: the list that new rules are added to, the rule that
 * is their parent, and the declaration that takes properties. @media and rule events push and pop
 * these in pairs. Values are copied into JRLexicalUnitImpl chains, and a fatal error or a
 * CSSException from the parser ends the parse and reaches callers as an IOException, or as a
 * DOMException from parseRule.
 */
package com.mirevo.css.sac.impl.parser;

import com.mirevo.css.sac.impl.JRLexicalUnitImpl;
import com.mirevo.css.sac.impl.JRSelectorListImpl;
import com.mirevo.dom.css.JCSSRuleList;
import com.mirevo.dom.css.impl.CSSValueImpl;
import com.mirevo.dom.css.impl.JCSSMediaRuleImpl;
import com.mirevo.dom.css.impl.JCSSPageRuleImpl;
import com.mirevo.dom.css.impl.JCSSPropertyImpl;
import com.mirevo.dom.css.impl.JCSSStyleDeclarationImpl;
import com.mirevo.dom.css.impl.JCSSStyleRuleImpl;
import com.mirevo.dom.css.impl.JCSSStyleSheetImpl;
import com.mirevo.dom.css.impl.MediaListImpl;

import java.io.IOException;
import java.io.StringReader;
import java.util.Stack;

import jet.log.JRLogger;

import org.w3c.css.sac.CSSException;
import org.w3c.css.sac.CSSParseException;
import org.w3c.css.sac.DocumentHandler;
import org.w3c.css.sac.ErrorHandler;
import org.w3c.css.sac.InputSource;
import org.w3c.css.sac.LexicalUnit;
import org.w3c.css.sac.Parser;
import org.w3c.css.sac.SACMediaList;
import org.w3c.css.sac.SelectorList;
import org.w3c.dom.DOMException;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSStyleSheet;
import org.w3c.dom.css.CSSValue;

/**
 * Builds style sheets, declarations and values from CSS text. The text is read by a SAC parser:
 * the class named by the system property org.w3c.css.sac.parser, by default the SAC parser of
 * Apache Batik (batik-css). Errors in the text are logged and the parser goes on after them.
 */
public class JCSSDOMParser {
    /**
     * Read on every createParser call, so setting the system property changes the parser used from
     * the next parse on.
     */
    public static final String PARSER_PROPERTY = "org.w3c.css.sac.parser";
    public static final String DEFAULT_PARSER = "org.apache.batik.css.parser.Parser";

    private static JRLogger logger = JRLogger.getLogger(JCSSDOMParser.class.getName());

    public static JCSSDOMParser newInstance() {
        return new JCSSDOMParser();
    }

    private Parser createParser() throws IOException {
        String name = System.getProperty(PARSER_PROPERTY, DEFAULT_PARSER);
        try {
            // A new parser is made per call. A class that is missing, cannot be instantiated or is
            // not a SAC Parser ends up in the catch below.
            Parser parser = (Parser) Class.forName(name).newInstance();
            parser.setErrorHandler(new LoggingErrorHandler());
            return parser;
        } catch (Exception e) {
            // Every such failure is reported as an IOException naming the class.
            throw new IOException("No SAC parser " + name + ": " + e);
        }
    }

    /**
     * Reads a whole style sheet.
     */
    public CSSStyleSheet parseStyleSheet(InputSource source) throws IOException {
        JCSSStyleSheetImpl sheet = new JCSSStyleSheetImpl(source.getURI());
        Parser parser = createParser();
        // Top-level rules go straight into the sheet's own rule list, with no parent rule.
        parser.setDocumentHandler(new Builder(sheet, (JCSSRuleList) sheet.getCssRules(), null));
        try {
            parser.parseStyleSheet(source);
        } catch (CSSException e) {
            throw new IOException(e.getMessage());
        }
        return sheet;
    }

    /**
     * Reads the declarations of a style attribute, such as "color: red; width: 2px".
     */
    public JCSSStyleDeclarationImpl parseStyleDeclaration(InputSource source, CSSRule parentRule) throws IOException {
        JCSSStyleDeclarationImpl style = new JCSSStyleDeclarationImpl(parentRule);
        Parser parser = createParser();
        Builder builder = new Builder(null, null, null);
        // The declaration is pushed before parsing because no selector event opens one, so the
        // properties of the style attribute land in it directly.
        builder.styles.push(style);
        parser.setDocumentHandler(builder);
        try {
            parser.parseStyleDeclaration(source);
        } catch (CSSException e) {
            throw new IOException(e.getMessage());
        }
        return style;
    }

    /**
     * Reads a property value, such as "1px solid red".
     */
    public CSSValue parsePropertyValue(InputSource source) throws IOException {
        try {
            LexicalUnit unit = createParser().parsePropertyValue(source);
            // Copying gives a value built from this package's own units rather than the parser's.
            return new CSSValueImpl(JRLexicalUnitImpl.copy(unit));
        } catch (CSSException e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Reads one rule for the sheet, inside the given @media rule when that is not null.
     */
    public CSSRule parseRule(String text, CSSStyleSheet sheet, CSSRule parentRule) throws DOMException {
        try {
            JCSSStyleSheetImpl holder = new JCSSStyleSheetImpl();
            Parser parser = createParser();
            // Rules are collected in a throwaway sheet's list but are built with the given sheet
            // and parent rule as their owners, so the result belongs to them without being added
            // to either.
            parser.setDocumentHandler(new Builder(sheet, (JCSSRuleList) holder.getCssRules(), parentRule));
            parser.parseStyleSheet(new InputSource(new StringReader(text)));
            // Exactly one rule must come out. "a {} b {}" gives two and an empty text gives none,
            // both a SYNTAX_ERR; so does a lone @import or @font-face, since Builder drops those.
            if (holder.getCssRules().getLength() != 1) {
                throw new DOMException(DOMException.SYNTAX_ERR, "Not one rule: " + text);
            }
            return holder.getCssRules().item(0);
        } catch (IOException e) {
            throw new DOMException(DOMException.SYNTAX_ERR, e.getMessage());
        } catch (CSSException e) {
            throw new DOMException(DOMException.SYNTAX_ERR, e.getMessage());
        }
    }

    /**
     * Turns the SAC events into rules: style rules and @page rules take the properties that
     * follow them, and @media rules hold the rules inside them. @import, @font-face and unknown
     * at-rules are left out.
     */
    private static class Builder implements DocumentHandler {
        private CSSStyleSheet sheet;
        /**
         * The top is the rule list that new rules are added to; the list from the constructor
         * stays at the bottom.
         */
        private Stack lists = new Stack();
        /**
         * Runs parallel to lists: the top is the parent given to new rules, and both stacks are
         * pushed and popped together.
         */
        private Stack parents = new Stack();
        /**
         * The top is the declaration that receives properties; it is package-visible so
         * parseStyleDeclaration can push its own.
         */
        Stack styles = new Stack();
        private int fontFace = 0;

        Builder(CSSStyleSheet sheet, JCSSRuleList list, CSSRule parentRule) {
            this.sheet = sheet;
            lists.push(list);
            parents.push(parentRule);
        }

        private JCSSRuleList list() {
            return (JCSSRuleList) lists.peek();
        }

        private CSSRule parent() {
            return (CSSRule) parents.peek();
        }

        public void startDocument(InputSource source) throws CSSException {
        }

        public void endDocument(InputSource source) throws CSSException {
        }

        public void comment(String text) throws CSSException {
        }

        public void ignorableAtRule(String atRule) throws CSSException {
        }

        public void namespaceDeclaration(String prefix, String uri) throws CSSException {
        }

        public void importStyle(String uri, SACMediaList media, String defaultNamespaceURI) throws CSSException {
        }

        public void startMedia(SACMediaList media) throws CSSException {
            // A @media rule is added to the current list and then becomes both the target list and
            // the parent for the rules inside it until endMedia.
            JCSSMediaRuleImpl rule = new JCSSMediaRuleImpl(sheet, parent(), new MediaListImpl(media));
            list().add(rule);
            lists.push(rule.getRuleList());
            parents.push(rule);
        }

        public void endMedia(SACMediaList media) throws CSSException {
            // Relies on each endMedia matching its startMedia; an unmatched pop would send later
            // rules to the wrong list and parent.
            lists.pop();
            parents.pop();
        }

        public void startPage(String name, String pseudoPage) throws CSSException {
            // Builds the page selector from the name and pseudo page: name null with pseudo first
            // gives ":first", and name p with no pseudo gives "p".
            String selector = name == null ? "" : name;
            if (pseudoPage != null) {
                selector += ":" + pseudoPage;
            }
            JCSSPageRuleImpl rule = new JCSSPageRuleImpl(sheet, parent(), selector);
            list().add(rule);
            // Properties up to endPage go into the page rule's declaration.
            styles.push(rule.getStyle());
        }

        public void endPage(String name, String pseudoPage) throws CSSException {
            styles.pop();
        }

        public void startFontFace() throws CSSException {
            fontFace++;
        }

        public void endFontFace() throws CSSException {
            fontFace--;
        }

        public void startSelector(SelectorList selectors) throws CSSException {
            // The selectors are copied into a new list, and the declaration is set on the rule
            // before the rule is added to the list.
            JCSSStyleRuleImpl rule = new JCSSStyleRuleImpl(sheet, parent(), new JRSelectorListImpl(selectors));
            JCSSStyleDeclarationImpl style = new JCSSStyleDeclarationImpl(rule);
            rule.setStyle(style);
            list().add(rule);
            styles.push(style);
        }

        public void endSelector(SelectorList selectors) throws CSSException {
            styles.pop();
        }

        public void property(String name, LexicalUnit value, boolean important) throws CSSException {
            // Skips properties inside @font-face and those with no open declaration, such as one
            // that appears outside any rule in a sheet.
            if (fontFace > 0 || styles.isEmpty()) {
                return;
            }
            JCSSStyleDeclarationImpl style = (JCSSStyleDeclarationImpl) styles.peek();
            // The value is copied into a JRLexicalUnitImpl chain, so the property holds units of
            // this package rather than the parser's.
            style.addProperty(new JCSSPropertyImpl(name, new CSSValueImpl(JRLexicalUnitImpl.copy(value)), important));
        }
    }

    private static class LoggingErrorHandler implements ErrorHandler {
        public void warning(CSSParseException e) throws CSSException {
            // Warnings are logged only at debug level, and parsing goes on.
            if (logger.isDebugEnabled())
                logger.debug(message(e));
        }

        public void error(CSSParseException e) throws CSSException {
            // Errors are logged and not thrown, so the parser carries on after them.
            if (logger.isErrorEnabled())
                logger.error(message(e));
        }

        public void fatalError(CSSParseException e) throws CSSException {
            // Rethrowing stops the parse; the parse methods above turn it into an IOException or a
            // DOMException.
            throw e;
        }

        private static String message(CSSParseException e) {
            return "CSS line " + e.getLineNumber() + " column " + e.getColumnNumber() + ": " + e.getMessage();
        }
    }
}
