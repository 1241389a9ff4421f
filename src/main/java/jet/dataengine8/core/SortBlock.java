package jet.dataengine8.core;

/**
 * A block of the sort: up to 512 keys in order. The blocks are chained through next (and
 * previous) in the order of their keys; each hangs under an index node.
 */
class SortBlock {
    static final int CAPACITY = 512;

    Key[] keys = new Key[CAPACITY];
    int count;
    SortBlock next;
    SortBlock previous;
    IndexNode parent;
    boolean[] ascending;

    SortBlock(boolean[] ascending) {
        this.ascending = ascending;
    }

    boolean isFull() {
        return count == CAPACITY;
    }

    /** The position the key goes to: after every key that does not come after it. */
    int findPosition(Key key) {
        int low = 0;
        int high = count;
        while (low < high) {
            // The unsigned shift keeps the middle right even when low + high overflows an int.
            int mid = (low + high) >>> 1;
            // Equal keys count as not after, so a new key goes after its equals and equal keys
            // keep their arrival order.
            if (keys[mid].compareTo(key, ascending) <= 0)
                low = mid + 1;
            else
                high = mid;
        }
        return low;
    }

    void insertAt(Key key, int pos) {
        // The caller must check isFull first; pos is in 0..count.
        System.arraycopy(keys, pos, keys, pos + 1, count - pos);
        keys[pos] = key;
        count++;
    }

    /**
     * Moves the upper half of the keys to a new block, chained right after this one, and returns
     * it.
     */
    SortBlock split() {
        SortBlock block = new SortBlock(ascending);
        // For example, 512 keys leave 256 here and move 256; 5 keys leave 2 and move 3.
        int half = count / 2;
        block.count = count - half;
        System.arraycopy(keys, half, block.keys, 0, block.count);
        // Cleared so the moved keys are not held by both blocks.
        for (int i = half; i < count; i++)
            keys[i] = null;
        count = half;
        // The new block gets no parent here; the caller places it under an index node.
        block.next = next;
        if (next != null)
            next.previous = block;
        block.previous = this;
        next = block;
        return block;
    }
}
