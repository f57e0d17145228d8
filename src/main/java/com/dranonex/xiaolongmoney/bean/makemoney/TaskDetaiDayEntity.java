/*
 * Gives each day cell a layout type plus its day bean, so one multi-type adapter can draw three
 * kinds of cell from one list.
 */
package com.dranonex.xiaolongmoney.bean.makemoney;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * Day cell of TaskDetailDayAdapter: 0 done or today, 1 future, 2 future with money.
 */
public class TaskDetaiDayEntity implements MultiItemEntity {

    private int itemType;
    private TaskDetailDayBean data;

    /**
     * The type is not derived from data; the caller decides it.
     */
    public TaskDetaiDayEntity(int itemType, TaskDetailDayBean data) {
        this.itemType = itemType;
        this.data = data;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public TaskDetailDayBean getData() {
        return data;
    }
}
