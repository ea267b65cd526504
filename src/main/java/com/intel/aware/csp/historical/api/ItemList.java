/*
 * Wraps a linked list of Item values as an ordered container whose size, append, removal and
 * lookup calls delegate directly to the list.
 */
package com.intel.aware.csp.historical.api;

import java.util.LinkedList;

public class ItemList {
    private LinkedList<Item> mLsit = new LinkedList<Item>();

    public int count() {
        return mLsit.size();
    }

    public boolean isEmpty() {
        return mLsit.isEmpty();
    }

    public void clear() {
        mLsit.clear();
    }

    public void remove(Item value) {
        mLsit.remove(value);
    }

    public void append(Item value) {
        mLsit.add(value);
    }

    /**
     * Throws NoSuchElementException on an empty list, as back does, so check isEmpty first.
     */
    public Item front() {
        return mLsit.getFirst();
    }

    public Item back() {
        return mLsit.getLast();
    }

    public Item at(int idx) {
        return mLsit.get(idx);
    }
}
