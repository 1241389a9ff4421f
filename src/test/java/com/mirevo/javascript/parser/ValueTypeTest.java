package com.mirevo.javascript.parser;

import static org.junit.Assert.*;

import org.junit.Test;

public class ValueTypeTest {

    @Test
    public void classifiesValues() {
        assertEquals(ValueType.NULLOREMPTY, ValueType.getValueType(""));
        assertEquals(ValueType.CONSTANCE, ValueType.getValueType("a$b"));
        assertEquals(ValueType.$VARIABLE, ValueType.getValueType("$a"));
        assertEquals(ValueType.$_VARIABLE, ValueType.getValueType("$_a"));
        assertEquals(ValueType.FORMULAVARIABLE, ValueType.getValueType("@f"));
        assertEquals(ValueType.ONLYA$ERROR, ValueType.getValueType("$"));
        assertEquals(ValueType.ONLY$_ERROR, ValueType.getValueType("$_"));
        assertEquals(ValueType.FORMULAERROR, ValueType.getValueType("@"));
    }

    @Test
    public void detectsByteOrderMarks() {
        assertEquals(FileEncoding.UTF8, FileEncoding.getStringEncoding("\u00EF\u00BB\u00BFx"));
        assertEquals(FileEncoding.UTF16LE, FileEncoding.getStringEncoding("\u00FF\u00FEx"));
        assertEquals(FileEncoding.UTF16BE, FileEncoding.getStringEncoding("\u00FE\u00FF"));
        assertEquals(FileEncoding.UTF32BE, FileEncoding.getStringEncoding("\u0000\u0000\u00FE\u00FF"));
        assertEquals(FileEncoding.ASCII_LATIN1, FileEncoding.getStringEncoding("var"));
    }
}
