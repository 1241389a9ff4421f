/*
 * Checks two static helpers of AbstractUds: escape decoding around a split of parameter values,
 * and the fetch size when nothing is configured.
 */
package jet.datasource.oracle;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AbstractUdsTest {

    /** A separator written "\," inside a value survives the split of the values. */
    @Test
    public void escapedSeparatorStaysInItsValue() {
        // Swapping the escaped separator for the replace symbol first hides it from the tokenizer.
        String text = AbstractUds.decodeSymbols("a\\,b,c", AbstractUds.strParaValueTranferSymbol,
                AbstractUds.strParaValueReplaceSymbol);
        MyStringTokenizer st = new MyStringTokenizer(text, AbstractUds.strParaValueSeparator);
        // Only after the split is the replace symbol turned back into a plain separator.
        assertEquals("a,b", AbstractUds.decodeSymbols(st.nextToken(), AbstractUds.strParaValueReplaceSymbol,
                AbstractUds.strParaValueSeparator));
        assertEquals("c", st.nextToken());
    }

    @Test
    public void noConfigurationMeansTheDriversFetchSize() throws Exception {
        assertEquals(0, AbstractUds.getFetchSize(null, null));
    }
}
