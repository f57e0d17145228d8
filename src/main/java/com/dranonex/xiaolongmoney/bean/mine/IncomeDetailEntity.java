/*
 * Lets one adapter list hold income rows and two kinds of placeholder, each pairing a layout type
 * with a bean.
 */
package com.dranonex.xiaolongmoney.bean.mine;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * Row of IncomeDetailAdapter: 0 row, 1 network, 2 empty.
 */
public class IncomeDetailEntity implements MultiItemEntity {

    private int itemType;
    private IncomeDetailBean data;

    /**
     * Nothing ties itemType to data; the constructor stores both as given.
     */
    public IncomeDetailEntity(int itemType, IncomeDetailBean data) {
        this.itemType = itemType;
        this.data = data;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public IncomeDetailBean getData() {
        return data;
    }
}
