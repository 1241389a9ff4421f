package jet.dataengine8.core;

import jet.connect.DbValue;

/**
 * A key of the sort: the values of the key columns of one entry, and the flag of the entry (for
 * a value list, whether the value was flagged in its row).
 */
class Key {
    DbValue[] values;
    boolean flag;

    Key(DbValue[] values) {
        this.values = values;
    }

    Key(DbValue[] values, boolean flag) {
        this.values = values;
        this.flag = flag;
    }

    /**
     * Below, equal to or above zero as this key comes before, with or after the other one; each
     * column is compared in its own order, a column with no flag of its own takes the last flag.
     */
    int compareTo(Key other, boolean[] ascending) {
        for (int i = 0; i < values.length; i++) {
            int c = values[i].compareTo(other.values[i]);
            if (c != 0)
                return ascending[Math.min(i, ascending.length - 1)] ? c : -c;
        }
        return 0;
    }
}
