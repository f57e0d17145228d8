/*
 * Level is always 0; the sub-item list is made on the first addSubItem.
 */
package com.chad.library.adapter.base.entity;

import java.util.ArrayList;
import java.util.List;

// Stand-in for BaseRecyclerViewAdapterHelper's AbstractExpandableItem: a level-0 item holding sub items.
public abstract class AbstractExpandableItem<T> implements IExpandable<T> {
    protected boolean mExpandable = false;
    protected List<T> mSubItems;

    @Override
    public boolean isExpanded() { return mExpandable; }

    @Override
    public void setExpanded(boolean expanded) { mExpandable = expanded; }

    @Override
    public List<T> getSubItems() { return mSubItems; }

    @Override
    public int getLevel() { return 0; }

    public void addSubItem(T subItem) {
        if (mSubItems == null) mSubItems = new ArrayList<>();
        mSubItems.add(subItem);
    }
}
