/*
 * Pairs a layout type with an optional bean, so one adapter list can mix task rows and placeholder
 * rows.
 */
package com.dranonex.xiaolongmoney.bean.makemoney;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * Row of MyTaskListAdapter: 0 task, 1 empty, 2 network (data null for 1 and 2).
 */
public class MyTaskListItemEntity implements MultiItemEntity {

    private int itemType;
    private MyTaskListItemBean data;

    /**
     * Nothing checks that data matches itemType; the constructor stores both exactly as given.
     */
    public MyTaskListItemEntity(int itemType, MyTaskListItemBean data) {
        this.itemType = itemType;
        this.data = data;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public MyTaskListItemBean getData() {
        return data;
    }
}
