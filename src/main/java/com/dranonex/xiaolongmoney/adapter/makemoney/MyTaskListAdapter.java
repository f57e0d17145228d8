/*
 * Multi-type RecyclerView adapter for the user's task list, built on BaseMultiItemQuickAdapter:
 * each MyTaskListItemEntity's item type picks a layout, and convert fills in the row for that
 * type. Type 0 rows show the task icon, title and price, and register the row container as a
 * child-click target. Types 2 and 3 go to methods with empty bodies, and any other type is left as
 * its layout was inflated.
 */
package com.dranonex.xiaolongmoney.adapter.makemoney;

import android.content.Context;

import com.dranonex.xiaolongmoney.R;
import com.dranonex.xiaolongmoney.bean.makemoney.MyTaskListItemBean;
import com.dranonex.xiaolongmoney.bean.makemoney.MyTaskListItemEntity;
import com.dranonex.xiaolongmoney.utils.GlideImageLoader;
import com.dranonex.xiaolongmoney.utils.StringUtil;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.siyamed.shapeimageview.mask.PorterShapeImageView;

import java.util.List;

/**
 * @描述:任务列表
 */
public class MyTaskListAdapter extends BaseMultiItemQuickAdapter<MyTaskListItemEntity, BaseViewHolder> {
    private Context context;
    private GlideImageLoader imageLoader = new GlideImageLoader();

    public MyTaskListAdapter(List<MyTaskListItemEntity> data, Context context) {
        super(data);
        this.context = context;
        // Types map to layouts here: 0 is a task row, 1 is item_empty, 2 is item_network.
        addItemType(0, R.layout.item_my_task);
        addItemType(1, R.layout.item_empty);
        addItemType(2, R.layout.item_network);
    }

    @Override
    protected void convert(BaseViewHolder helper, MyTaskListItemEntity item) {
        switch (item.getItemType()) {
            case 0:
                setItemData(helper, item);
                break;
            case 2:
                setEmptyData(helper, item);
                break;
            case 3:
                setNetWorkData(helper, item);
                break;
        }
    }

    private void setItemData(BaseViewHolder helper, MyTaskListItemEntity item) {
        MyTaskListItemBean data = item.getData();
        String title = data.getTitle();
        String image = data.getImage();
        String price = data.getPrice();
        PorterShapeImageView imageView = helper.getView(R.id.icon_item_myTasakList);
        // Paths containing "http" load directly; anything else, such as "b.png", loads from
        // StringUtil.baseQiNiu + "b.png".
        if (image.contains("http")) {
            imageLoader.displayImage(context, image, imageView);
        } else {
            imageLoader.displayImage(context, StringUtil.baseQiNiu + image, imageView);
        }
        // A price of "3" shows as "+3元", and a null title shows as "null".
        helper.setText(R.id.tv_item_myTasakList_name, title + "")
                .setText(R.id.tv_item_myTasakList_price, "+" + price + "元");

        // Taps on this view reach the adapter's item-child click listener rather than its item
        // click listener.
        helper.addOnClickListener(R.id.item_myTasakList);
    }

    private void setEmptyData(BaseViewHolder helper, MyTaskListItemEntity item) {

    }

    private void setNetWorkData(BaseViewHolder helper, MyTaskListItemEntity item) {

    }
}
