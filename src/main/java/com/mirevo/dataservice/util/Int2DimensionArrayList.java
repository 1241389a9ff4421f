/*
 * Stores ints in rows of 1024 reached through a row table that starts with four slots and doubles
 * when full. Value i lives at row i / 1024, column i % 1024, so index 2050 is row 2, column 2.
 * Growth allocates one new row and at most copies the row table; indexOf, contains, merge and
 * remove scan linearly.
 */
package com.mirevo.dataservice.util;

import java.util.Arrays;

/**
 * Int list kept in memory as rows of a fixed length, so growing it never copies the values, only
 * the short array of rows.
 */
public class Int2DimensionArrayList implements IntList {

    private static final int ROW_SIZE = 1024;

    private int[][] rows = new int[4][];

    private int rowCount = 0;

    private int size = 0;

    public int size() {
        return size;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public boolean contains(int value) {
        return indexOf(value) >= 0;
    }

    public int indexOf(int value) {
        for (int i = 0; i < size; i++)
            if (rows[i / ROW_SIZE][i % ROW_SIZE] == value)
                return i;
        return -1;
    }

    public int get(int index) {
        checkIndex(index);
        return rows[index / ROW_SIZE][index % ROW_SIZE];
    }

    public boolean add(int value) {
        int row = size / ROW_SIZE;
        // A new row is needed only when size reaches a multiple of 1024 with no spare row; rows
        // left allocated after remove are reused.
        if (row == rowCount) {
            if (rowCount == rows.length) {
                int[][] newRows = new int[rowCount * 2][];
                System.arraycopy(rows, 0, newRows, 0, rowCount);
                rows = newRows;
            }
            rows[rowCount++] = new int[ROW_SIZE];
        }
        rows[row][size % ROW_SIZE] = value;
        size++;
        return true;
    }

    public boolean addAll(int[] list) {
        for (int i = 0; i < list.length; i++)
            add(list[i]);
        return true;
    }

    public boolean addAll(IntList list) {
        for (int i = 0, n = list.size(); i < n; i++)
            add(list.get(i));
        return true;
    }

    public void clear() {
        rows = new int[4][];
        rowCount = 0;
        size = 0;
    }

    public int remove(int index) {
        checkIndex(index);
        int value = get(index);
        for (int i = index + 1; i < size; i++)
            rows[(i - 1) / ROW_SIZE][(i - 1) % ROW_SIZE] = rows[i / ROW_SIZE][i % ROW_SIZE];
        size--;
        return value;
    }

    public int removeElement(int elem) {
        int index = indexOf(elem);
        if (index >= 0)
            remove(index);
        return index;
    }

    public IntList merge(IntList list) {
        // contains is checked against the growing list, so a value repeated in list is added once.
        for (int i = 0, n = list.size(); i < n; i++)
            if (!contains(list.get(i)))
                add(list.get(i));
        return this;
    }

    public IntList sort() {
        int[] values = getIntArray();
        Arrays.sort(values);
        for (int i = 0; i < size; i++)
            rows[i / ROW_SIZE][i % ROW_SIZE] = values[i];
        return this;
    }

    public IntList interSection(IntList list) {
        IntList result = new Int2DimensionArrayList();
        for (int i = 0; i < size; i++) {
            int value = get(i);
            if (list.contains(value))
                result.add(value);
        }
        return result;
    }

    public int[] getIntArray() {
        int[] array = new int[size];
        // Copies whole rows, then the partial last one: size 2500 copies 1024, 1024 and 452.
        for (int row = 0, copied = 0; copied < size; row++) {
            int n = Math.min(ROW_SIZE, size - copied);
            System.arraycopy(rows[row], 0, array, copied, n);
            copied += n;
        }
        return array;
    }

    /** Drops the rows past the last value. */
    public void trimToSize() {
        // Rows in use, rounded up: size 1025 keeps 2, and size 0 keeps none. The row table itself
        // is not shrunk.
        int used = (size + ROW_SIZE - 1) / ROW_SIZE;
        for (int i = used; i < rowCount; i++)
            rows[i] = null;
        rowCount = used;
    }

    public void close() {
        // With rows null, a later add throws NullPointerException.
        rows = null;
        rowCount = 0;
        size = 0;
    }

    private void checkIndex(int index) {
        if (index >= size || index < 0)
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
    }
}
