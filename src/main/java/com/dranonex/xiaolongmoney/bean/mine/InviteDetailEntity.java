/*
 * Pairs a layout type with an invite bean, so one multi-type adapter can list invites and
 * placeholder rows together.
 */
package com.dranonex.xiaolongmoney.bean.mine;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * Row of InviteDetailAdapter: 0 row, 1 network, 2 empty.
 */
public class InviteDetailEntity implements MultiItemEntity {

    private int itemType;
    private InviteDetailBean data;

    /**
     * Stores both arguments as given; the type is not inferred from data.
     */
    public InviteDetailEntity(int itemType, InviteDetailBean data) {
        this.itemType = itemType;
        this.data = data;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public InviteDetailBean getData() {
        return data;
    }
}
