package com.mirevo.dataservice.relational.datasource.xml;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Reads the dates, times and timestamps of an XML column. With a pattern the value is read by
 * java.text.SimpleDateFormat; without one it must be in the lexical form of xsd:dateTime,
 * xsd:date or xsd:time. A value without a zone is taken in the given time zone.
 */
public class DateTimeFormatter {

    /**
     * Made on first use and shared by all instances; getDatatypeFactory is synchronized so it is
     * made only once.
     */
    private static DatatypeFactory datatypeFactory;

    private String pattern;

    private TimeZone timeZone;

    private Locale locale;

    /**
     * Null when there is no pattern. SimpleDateFormat keeps state while parsing, so one instance
     * is not to be used by two threads at once.
     */
    private SimpleDateFormat format;

    /**
     * @param pattern the date pattern, empty or null for the XML Schema forms
     * @param patternType the kind of the pattern, -1 when there is none
     */
    public DateTimeFormatter(String pattern, int patternType, TimeZone timeZone, Locale locale) {
        this.pattern = pattern;
        this.timeZone = timeZone == null ? TimeZone.getDefault() : timeZone;
        this.locale = locale == null ? Locale.getDefault() : locale;
        if (pattern != null && pattern.length() > 0) {
            format = new SimpleDateFormat(pattern, this.locale);
            format.setTimeZone(this.timeZone);
            // Strict reading: month 13 is refused instead of rolling into the next year.
            format.setLenient(false);
        }
    }

    public String getOriginalPattern() {
        return pattern;
    }

    /**
     * @return the value, or null when it cannot be read
     */
    public Date parser(String value) {
        // The value must not be null; white space around it is ignored.
        String s = value.trim();
        if (format != null) {
            ParsePosition pos = new ParsePosition(0);
            Date d = format.parse(s, pos);
            // Text left over after the date makes the whole value unreadable rather than being
            // dropped.
            return pos.getIndex() == s.length() ? d : null;
        }
        try {
            XMLGregorianCalendar cal = getDatatypeFactory().newXMLGregorianCalendar(s);
            // A value with its own offset keeps it; only a value without one is placed in the
            // formatter's zone.
            TimeZone zone = cal.getTimezone() == DatatypeConstants.FIELD_UNDEFINED ? timeZone : null;
            return cal.toGregorianCalendar(zone, locale, null).getTime();
        } catch (IllegalArgumentException e) {
            return null;
        } catch (DatatypeConfigurationException e) {
            return null;
        }
    }

    private static synchronized DatatypeFactory getDatatypeFactory() throws DatatypeConfigurationException {
        if (datatypeFactory == null)
            datatypeFactory = DatatypeFactory.newInstance();
        return datatypeFactory;
    }
}
