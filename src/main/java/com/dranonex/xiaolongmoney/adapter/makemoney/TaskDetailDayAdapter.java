/*
 * Multi-type adapter for the day-by-day rows of a task's detail, where each TaskDetaiDayEntity's
 * item type picks one of three layouts. Type 0 rows are checked days showing day, money and a
 * status that depends on whether the day is today. Type 1 rows show only the day, and type 2 rows
 * show the day and the money. Every row shows the day both as the raw day string and inside "第…天"
 * status text, except type 0, which uses a status word instead.
 */
package com.dranonex.xiaolongmoney.adapter.makemoney;

import android.graphics.Color;

import com.dranonex.xiaolongmoney.R;
import com.dranonex.xiaolongmoney.bean.makemoney.TaskDetaiDayEntity;
import com.dranonex.xiaolongmoney.bean.makemoney.TaskDetailDayBean;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class TaskDetailDayAdapter extends BaseMultiItemQuickAdapter<TaskDetaiDayEntity, BaseViewHolder> {

    public TaskDetailDayAdapter(List<TaskDetaiDayEntity> data) {
        super(data);
        // Types map to layouts here: 0 is item_taskdetail_day_checked, 1 is
        // item_taskdetail_day_unchecked, 2 is item_taskdetail_day_unchecked_money.
        addItemType(0, R.layout.item_taskdetail_day_checked);
        addItemType(1, R.layout.item_taskdetail_day_unchecked);
        addItemType(2, R.layout.item_taskdetail_day_unchecked_money);
    }

    @Override
    protected void convert(BaseViewHolder helper, TaskDetaiDayEntity item) {
        switch (item.getItemType()) {
            case 0:
                setCheckedData(helper, item);
                break;
            case 1:
                setUnCheckedData(helper, item);
                break;
            case 2:
                setUnCheckedWithMoneyData(helper, item);
                break;
        }
    }

    private void setUnCheckedWithMoneyData(BaseViewHolder helper, TaskDetaiDayEntity item) {
        TaskDetailDayBean data = item.getData();
        String day = data.getDay();
        String money = data.getMoney();

        // A day of "3" with money "0.5" gives "3", "+0.5元" and "第3天".
        helper.setText(R.id.item_taskDetail_unchecked_money_day, day)
                .setText(R.id.item_taskDetail_unchecked_money_money, "+" + money + "元")
                .setText(R.id.item_taskDetail_unchecked_money_status, "第" + day + "天");
    }

    private void setUnCheckedData(BaseViewHolder helper, TaskDetaiDayEntity item) {
        TaskDetailDayBean data = item.getData();
        String day = data.getDay();

        // A day of "4" gives "4" and "第4天"; no money is shown for this type.
        helper.setText(R.id.item_taskDetail_unChecked_day, day)
                .setText(R.id.item_taskDetail_unChecked_status, "第" + day + "天");
    }

    private void setCheckedData(BaseViewHolder helper, TaskDetaiDayEntity item) {
        TaskDetailDayBean data = item.getData();
        String day = data.getDay();
        String money = data.getMoney();
        boolean today = data.isToday();

        helper.setText(R.id.item_taskDetail_day, day)
                .setText(R.id.item_taskDetail_money, "+" + money + "元");
        // The current day reads "进行中" in the darker #666666; any other checked day reads "已完成" in
        // the lighter #A3A3A3.
        if (today) {
            helper.setText(R.id.item_taskDetail_status, "进行中");
            helper.setTextColor(R.id.item_taskDetail_status, Color.parseColor("#666666"));
        } else {
            helper.setText(R.id.item_taskDetail_status, "已完成");
            helper.setTextColor(R.id.item_taskDetail_status, Color.parseColor("#A3A3A3"));
        }
    }
}
