/*
 * Stand-in for the wheel picker library's list adapter
 * (com.bigkoo.pickerview.adapter.ArrayWheelAdapter): the items a WheelView shows.
 */
package com.bigkoo.pickerview.adapter;

import java.util.List;

public class ArrayWheelAdapter<T> {

    private final List<T> items;

    public ArrayWheelAdapter(List<T> items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items.size();
    }

    public T getItem(int index) {
        return items.get(index);
    }
}
