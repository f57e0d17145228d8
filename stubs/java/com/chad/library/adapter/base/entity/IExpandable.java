/*
 * An item whose sub items expand after it.
 */
package com.chad.library.adapter.base.entity;

import java.util.List;

// Stand-in for BaseRecyclerViewAdapterHelper's IExpandable: an item whose sub items expand after it.
public interface IExpandable<T> {
    boolean isExpanded();

    void setExpanded(boolean expanded);

    List<T> getSubItems();

    int getLevel();
}
