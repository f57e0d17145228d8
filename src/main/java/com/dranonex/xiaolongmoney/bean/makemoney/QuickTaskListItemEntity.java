/*
 * Wraps an item type and an optional bean, so a single multi-type adapter can mix real tasks with
 * placeholder rows.
 */
package com.dranonex.xiaolongmoney.bean.makemoney;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * Row of QuickTaskListAdapter; the type picks the layout, data is null for placeholders.
 */
public class QuickTaskListItemEntity implements MultiItemEntity {

    private int itemType;
    private QuickTaskListItemBean data;

    public QuickTaskListItemEntity(int itemType, QuickTaskListItemBean data) {
        this.itemType = itemType;
        this.data = data;
    }

    @Override
    public int getItemType() {
        // The type is returned exactly as it was passed; nothing ties it to whether data is null.
        return itemType;
    }

    public QuickTaskListItemBean getData() {
        return data;
    }
}
