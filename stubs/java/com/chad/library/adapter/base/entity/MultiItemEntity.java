/*
 * Gives each item's view type.
 */
package com.chad.library.adapter.base.entity;

// Stand-in for BaseRecyclerViewAdapterHelper's MultiItemEntity: the item's view type.
public interface MultiItemEntity {
    int getItemType();
}
