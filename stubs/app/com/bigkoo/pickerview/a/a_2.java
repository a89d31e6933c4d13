/*
 * Stand-in for the wheel picker library's list adapter (com.bigkoo.pickerview.a, name as the
 * callers write it): the items a WheelView shows.
 */
package com.bigkoo.pickerview.a;

import java.util.List;

public class a_2<T> {

    private final List<T> items;

    public a_2(List<T> items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items.size();
    }

    public T getItem(int index) {
        return items.get(index);
    }
}
