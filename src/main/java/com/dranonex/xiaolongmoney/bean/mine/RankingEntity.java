/*
 * Lets one adapter list mix ranking rows and placeholder rows, each with its own layout type.
 */
package com.dranonex.xiaolongmoney.bean.mine;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * Row of RankingAdapter: 0 row, 1 network, 2 empty.
 */
public class RankingEntity implements MultiItemEntity {

    private int itemType;
    private RankingBean data;

    /**
     * The type and the bean are stored as given, with no check between them.
     */
    public RankingEntity(int itemType, RankingBean data) {
        this.itemType = itemType;
        this.data = data;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public RankingBean getData() {
        return data;
    }
}
