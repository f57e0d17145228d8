/*
 * Pairs a layout type with a withdrawal bean, so a single multi-type adapter can show records and
 * placeholder rows.
 */
package com.dranonex.xiaolongmoney.bean.mine;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * Row of WithdrawDetailAdapter: 0 row, 1 network, 2 empty.
 */
public class WithdrawDetailEntity implements MultiItemEntity {

    private int itemType;
    private WithdrawDetailBean data;

    /**
     * Both values are kept as given; nothing checks them against each other.
     */
    public WithdrawDetailEntity(int itemType, WithdrawDetailBean data) {
        this.itemType = itemType;
        this.data = data;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public WithdrawDetailBean getData() {
        return data;
    }
}
