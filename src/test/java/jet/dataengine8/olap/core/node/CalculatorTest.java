/*
 * Checks how the double, BigDecimal and Comparable calculators turn a node's stored running values
 * into aggregates. The nested Node supplies a fixed values array and a record count, and each test
 * passes the same Node as both the calculator's source and the node to aggregate. As the tests lay
 * them out, numeric arrays hold max, min, sum and sum of squares in that order, and the Comparable
 * array holds only max and min. An empty node holds the initial extremes and a count of zero, and
 * the calculators answer it with a null value.
 */
package jet.dataengine8.olap.core.node;

import static org.junit.Assert.*;

import java.math.BigDecimal;

import jet.dataengine.api.DSException;
import jet.dataengine.api.schema.olap.AggregateException;
import jet.dataengine8.olap.util.DataValue;

import org.junit.Test;

public class CalculatorTest {

    /** A node holding one measure's values, with its record count. */
    private static class Node extends ANode implements ICountCalculator {
        final Object values;
        final long count;

        Node(Object values, long count) {
            this.values = values;
            this.count = count;
        }

        /**
         * Ignores nodeValueIndex, so every calculator sees this one array whatever index it asks
         * for.
         */
        public Object getValues(int nodeValueIndex) {
            return values;
        }

        /**
         * Casts the given node to this class, so a count can only be read from a Node; any other
         * ANode throws ClassCastException.
         */
        public long getCount(ANode node) {
            return ((Node) node).count;
        }
    }

    @Test
    public void doubleAggregatesOfThreeValues() throws DSException {
        // the values 1, 2 and 3: max, min, sum, square sum
        Node node = new Node(new double[] { 3, 1, 6, 14 }, 3);
        DoubleCalculator c = new DoubleCalculator(node, 0, 8);
        DataValue v = new DataValue();
        // Average is sum over count: 6 / 3 = 2.
        assertEquals(2.0, (Double) c.average(node, v).getValue(), 1e-9);
        // Sample variance is (square sum - sum² / n) / (n - 1) = (14 - 36 / 3) / 2 = 1.
        assertEquals(1.0, (Double) c.variance(node, v).getValue(), 1e-9);
        // Population form divides by n instead: (14 - 12) / 3 = 2/3, whose root is expected.
        assertEquals(Math.sqrt(2.0 / 3), (Double) c.populationStdDev(node, v).getValue(), 1e-9);
        assertEquals(3.0, (Double) c.max(node, v).getValue(), 1e-9);
    }

    @Test
    public void anEmptyOrSingleNodeHasNoSampleVariance() throws DSException {
        // With no records, max starts at negative infinity and min at positive infinity, so any
        // real value replaces them.
        Node empty = new Node(new double[] { Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, 0, 0 }, 0);
        DoubleCalculator c = new DoubleCalculator(empty, 0, 8);
        DataValue v = c.max(empty, new DataValue());
        // An empty node yields a value of type 0 with no value at all, not the infinite start
        // value.
        assertEquals(0, v.getType());
        assertNull(v.getValue());
        // One record makes n - 1 zero, and the sample standard deviation comes back null instead
        // of dividing by zero.
        assertNull(c.stdDev(new Node(new double[] { 5, 5, 5, 25 }, 1), new DataValue()).getValue());
    }

    @Test
    public void bigDecimalVarianceAndEmptyMax() throws DSException {
        Node node = new Node(new BigDecimal[] { new BigDecimal(3), new BigDecimal(1), new BigDecimal(6), new BigDecimal(14) }, 3);
        BigDecimalCalculator c = new BigDecimalCalculator(node, 0, 3);
        assertEquals(0, new BigDecimal(1).compareTo((BigDecimal) c.variance(node, new DataValue()).getValue()));
        // The empty node's extremes are InitValue's BigDecimal start values with count 0.
        Node empty = new Node(new BigDecimal[] { InitValue.maxBigDecimal, InitValue.minBigDecimal, BigDecimal.ZERO, BigDecimal.ZERO }, 0);
        assertNull(c.max(empty, new DataValue()).getValue());
    }

    @Test
    public void bigDecimalVarianceOfIntegersWithAFractionalMean() throws DSException {
        // the values 1 and 2: their mean 1.5 is not cut to an integer
        Node node = new Node(new BigDecimal[] { new BigDecimal(2), new BigDecimal(1), new BigDecimal(3), new BigDecimal(5) }, 2);
        BigDecimalCalculator c = new BigDecimalCalculator(node, 0, 3);
        // Traced: (5 - 3 * 3 / 2) / (2 - 1) = 0.5.
        assertEquals(0, new BigDecimal("0.5").compareTo((BigDecimal) c.variance(node, new DataValue()).getValue()));
        // the values 1000000, 1000000 and 1000001: the rounded mean is not multiplied by the sum
        Node large = new Node(new BigDecimal[] { new BigDecimal(1000001), new BigDecimal(1000000), new BigDecimal(3000001), new BigDecimal(3000002000001L) }, 3);
        // Deviations from the mean 1000000.333 are -1/3, -1/3 and 2/3, whose squares add to 2/3;
        // divided by n - 1 = 2 this gives 1/3.
        assertEquals(1.0 / 3, ((BigDecimal) c.variance(large, new DataValue()).getValue()).doubleValue(), 1e-5);
    }

    @Test
    public void bigDecimalStdDevAgreesWithDouble() throws DSException {
        // 100001 records, one of them 1 and the rest 0
        Node node = new Node(new BigDecimal[] { new BigDecimal(1), new BigDecimal(0), new BigDecimal(1), new BigDecimal(1) }, 100001);
        Node doubles = new Node(new double[] { 1, 0, 1, 1 }, 100001);
        BigDecimalCalculator c = new BigDecimalCalculator(node, 0, 3);
        DoubleCalculator d = new DoubleCalculator(doubles, 0, 8);
        // Sample variance here is (1 - 1/100001) / 100000 = 1/100001, and the BigDecimal result
        // must match the double one to within 1e-9.
        assertEquals((Double) d.stdDev(doubles, new DataValue()).getValue(), ((BigDecimal) c.stdDev(node, new DataValue()).getValue()).doubleValue(), 1e-9);
        assertEquals((Double) d.populationStdDev(doubles, new DataValue()).getValue(), ((BigDecimal) c.populationStdDev(node, new DataValue()).getValue()).doubleValue(), 1e-9);
        // one value has no spread
        Node single = new Node(new BigDecimal[] { new BigDecimal(5), new BigDecimal(5), new BigDecimal(5), new BigDecimal(25) }, 1);
        // Population variance of one value is (25 - 25) / 1 = 0, so the result is zero where the
        // sample form gives null.
        assertEquals(0, BigDecimal.ZERO.compareTo((BigDecimal) c.populationStdDev(single, new DataValue()).getValue()));
    }

    @Test
    public void textCanBeComparedButNotSummed() throws DSException {
        Node node = new Node(new Comparable[] { "pear", "apple" }, 2);
        ComparableCalculator c = new ComparableCalculator(node, 0, 12);
        // Min is read from the second slot of the Comparable array.
        assertEquals("apple", c.min(node, new DataValue()).getValue());
        Node empty = new Node(new Comparable[] { InitValue.initMax(12), InitValue.initMin(12) }, 0);
        assertNull(c.max(empty, new DataValue()).getValue());
        try {
            // Sum must throw AggregateException for non-numeric values; reaching fail() ends the
            // test.
            c.sum(node, new DataValue());
            fail();
        } catch (AggregateException e) {
            // sum is for numbers only
        }
    }
}
