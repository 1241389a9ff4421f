package com.mirevo.jdbc.util;

/**
 * A growable list of ints with a read cursor: next walks the list once, reStart goes back to the
 * first element.
 */
public class IntCircle {
    private int[] data;
    private int count;
    private int cursor;

    public IntCircle() {
        this(4);
    }

    public IntCircle(int capacity) {
        // At least 1, so the doubling in addElement always grows the array; 0 * 2 would stay 0.
        data = new int[Math.max(1, capacity)];
    }

    public void addElement(int value) {
        if (count == data.length) {
            // Capacity doubles as it fills: 4, 8, 16.
            int[] bigger = new int[data.length * 2];
            System.arraycopy(data, 0, bigger, 0, count);
            data = bigger;
        }
        data[count++] = value;
    }

    public int size() {
        return count;
    }

    public int elementAt(int index) {
        if (index < 0 || index >= count) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        return data[index];
    }

    public int indexOf(int value) {
        for (int i = 0; i < count; i++) {
            if (data[i] == value) {
                return i;
            }
        }
        return -1;
    }

    public boolean contains(int value) {
        return indexOf(value) != -1;
    }

    /**
     * Removes the first element equal to value; the cursor keeps its place among the others.
     */
    public boolean removeElement(int value) {
        int index = indexOf(value);
        if (index == -1) {
            return false;
        }
        // Shift the tail left one place: removing index 1 of [7, 8, 9] leaves [7, 9].
        System.arraycopy(data, index + 1, data, index, count - index - 1);
        count--;
        // Removing an element before the cursor moves the cursor back, so next still gives the
        // same element. For example, cursor 2 over [7, 8, 9] minus 8 becomes cursor 1 on 9.
        if (cursor > index) {
            cursor--;
        }
        return true;
    }

    public void reStart() {
        cursor = 0;
    }

    public boolean hasNext() {
        return cursor < count;
    }

    public int next() {
        if (cursor >= count) {
            throw new java.util.NoSuchElementException();
        }
        return data[cursor++];
    }

    /**
     * Goes back to the start and reads the first element, or gives -1 when there is none.
     */
    public int first() {
        cursor = 0;
        // A list whose first element is -1 gives the same result as an empty one.
        return hasNext() ? next() : -1;
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer("[");
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                buffer.append(", ");
            }
            buffer.append(data[i]);
        }
        return buffer.append(']').toString();
    }
}
