package com.tortera.smarthome.adapter;

import android.app.Activity;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base list adapter that keeps items in insertion order. Subclasses supply getView.
 */
public abstract class ActivityListAdapter<T> extends BaseAdapter {
    private Activity activity;
    private ArrayList<T> items;
    private boolean allItemsEnabled;

    public ActivityListAdapter(Activity activity) {
        super();
        this.items = new ArrayList<>();
        this.allItemsEnabled = true;
        this.activity = activity;
    }

    /**
     * Sets whether all the view in the list are enabled.
     *
     * @param allItemsEnabled {@code true} in case all items should be enabled,
     * {@code false} otherwise
     */
    public void setAllItemsEnabled(boolean allItemsEnabled) {
        this.allItemsEnabled = allItemsEnabled;
    }

    /**
     * The number of items.
     */
    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Returns the list item at the specified position.
     *
     * @param position The position of the desired item.
     */
    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids never tell items apart.
        return 0;
    }

    /**
     * Adds item.
     *
     * @param item Item to add.
     */
    public void add(T item) {
        // None of the mutators notify the list. Call flushView after changing items.
        items.add(item);
    }

    /**
     * Indicates whether all the item are enabled.
     *
     * @return {@code true} in case all items are enabled, {@code false}
     * otherwise.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return allItemsEnabled;
    }


    public ArrayList<T> getItems() {
        // Returns the live list, not a copy. Changes made through it also need flushView.
        return items;
    }

    public void clearAll() {
        items.clear();
    }

    public void addAll(List<T> list) {
        // A null list throws NullPointerException.
        items.addAll(list);
    }

    public void removeItem(int position) {
        // Removes by index. An index outside 0..size-1 throws IndexOutOfBoundsException.
        items.remove(position);
    }

    public void flushView() {
        // check whether the activity has been destroyed first
        if (activity == null || activity.isDestroyed()) return;

        // notifyDataSetChanged must run on the UI thread, so flushView may be called from any
        // thread.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                notifyDataSetChanged();
            }
        });
    }
}
