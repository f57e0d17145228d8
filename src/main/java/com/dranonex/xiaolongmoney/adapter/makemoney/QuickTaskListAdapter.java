/*
 * Multi-type RecyclerView adapter for the quick-task list, with eight item types, each tied to its
 * own layout in the constructor. convert switches on the entity's item type: types 0 and 5 are
 * quick-task rows, 1 and 7 are high-price rows, 4 and 6 are xcx rows that only get a click target,
 * and 2 and 3 go to methods with empty bodies. Each row that carries data reads title, stock,
 * image, tags and price from the entity's QuickTaskListItemBean. It loads the image from
 * StringUtil.baseQiNiu unless the path already contains "http", and registers its container as a
 * child-click target. When the adapter is attached to a GridLayoutManager, a span lookup lets
 * empty and network rows take three spans while the rest take one.
 */
package com.dranonex.xiaolongmoney.adapter.makemoney;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.dranonex.xiaolongmoney.R;
import com.dranonex.xiaolongmoney.bean.makemoney.QuickTaskListItemBean;
import com.dranonex.xiaolongmoney.bean.makemoney.QuickTaskListItemEntity;
import com.dranonex.xiaolongmoney.utils.GlideImageLoader;
import com.dranonex.xiaolongmoney.utils.StringUtil;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.siyamed.shapeimageview.mask.PorterShapeImageView;

import java.util.List;

/**
 * @描述:快任务列表
 */
public class QuickTaskListAdapter extends BaseMultiItemQuickAdapter<QuickTaskListItemEntity, BaseViewHolder> {
    private Context context;
    private GlideImageLoader imageLoader = new GlideImageLoader();

    public QuickTaskListAdapter(List<QuickTaskListItemEntity> data, Context context) {
        super(data);
        this.context = context;
        // Type numbers map to layouts here; each bind method in convert must use view ids from the
        // same layout, so type 0 uses item_quick_task_grade and its _grade ids.
        addItemType(5, R.layout.item_quick_task);
        addItemType(0, R.layout.item_quick_task_grade);
        addItemType(1, R.layout.item_high_task_grade);
        addItemType(7, R.layout.item_high_task);
        addItemType(2, R.layout.item_empty);
        addItemType(3, R.layout.item_network);
        addItemType(6, R.layout.item_xcx_task);
        addItemType(4, R.layout.item_xcx_task_grade);
    }

    @Override
    protected void convert(BaseViewHolder helper, QuickTaskListItemEntity item) {
        // Every registered type from 0 to 7 has a case, so a new type needs both an addItemType
        // call and a case here.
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
            case 5:
                setItemData_(helper, item);
                break;
            case 1:
                setHighItemData(helper, item);
                break;
            case 7:
                setHighItemData_(helper, item);
                break;
            case 6:
                setXcxTask_(helper, item);
                break;
            case 4:
                setXcxTask(helper, item);
                break;
        }

    }

    /**
     * Row variant of a high-price task (type 7). Only title, stock, image, tags and price are
     * shown.
     */
    private void setHighItemData_(BaseViewHolder helper, QuickTaskListItemEntity item) {
        QuickTaskListItemBean data = item.getData();
        String title = data.getTitle();
        String stock = data.getStock();
        String image = data.getImage();
        String tags = data.getTags();
        String price = data.getPrice();

        // Uses the ids of item_high_task; setHighItemData below binds the same fields to the
        // _grade ids of item_high_task_grade.
        PorterShapeImageView imageView = helper.getView(R.id.icon_item_highpriceTask);
        if (image.contains("http")) {
            imageLoader.displayImage(context, image, imageView);
        } else {
            imageLoader.displayImage(context, StringUtil.baseQiNiu + image, imageView);
        }
        // A stock of "8" and a price of "2" show as "8份" and "+2元"; any null field appears as the
        // text "null".
        helper.setText(R.id.tv_item_highpriceTask_name, title + "")
                .setText(R.id.tv_item_highpriceTask_mount, stock + "份")
                .setText(R.id.tv_item_highpriceTask_taskName, tags + "")
                .setText(R.id.tv_item_highpriceTask_price, "+" + price + "元");

        // Taps on the row container are delivered through the adapter's item-child click listener.
        helper.addOnClickListener(R.id.item_highprice_list);
    }

    /**
     * Binds a type 1 row in the same way as setHighItemData_, but with the _grade view ids.
     */
    private void setHighItemData(BaseViewHolder helper, QuickTaskListItemEntity item) {
        QuickTaskListItemBean data = item.getData();
        String title = data.getTitle();
        String stock = data.getStock();
        String image = data.getImage();
        String tags = data.getTags();
        String price = data.getPrice();

        PorterShapeImageView imageView = helper.getView(R.id.icon_item_highpriceTask_grade);
        if (image.contains("http")) {
            imageLoader.displayImage(context, image, imageView);
        } else {
            imageLoader.displayImage(context, StringUtil.baseQiNiu + image, imageView);
        }
        helper.setText(R.id.tv_item_highpriceTask_name_grade, title + "")
                .setText(R.id.tv_item_highpriceTask_mount_grade, stock + "份")
                .setText(R.id.tv_item_highpriceTask_taskName_grade, tags + "")
                .setText(R.id.tv_item_highpriceTask_price_grade, "+" + price + "元");

        helper.addOnClickListener(R.id.item_highprice_list_grade);
    }

    /**
     * Type 6 rows bind no bean data; only their item_xcx_list container becomes a child-click
     * target.
     */
    private void setXcxTask_(BaseViewHolder helper, QuickTaskListItemEntity item) {
        helper.addOnClickListener(R.id.item_xcx_list);
    }

    /**
     * Type 4 rows do the same with the item_xcx_list_grade container.
     */
    private void setXcxTask(BaseViewHolder helper, QuickTaskListItemEntity item) {
        helper.addOnClickListener(R.id.item_xcx_list_grade);
    }

    /**
     * Binds a type 5 row from item_quick_task, with plain stock text.
     */
    private void setItemData_(BaseViewHolder helper, QuickTaskListItemEntity item) {
        QuickTaskListItemBean data = item.getData();
        String title = data.getTitle();
        String stock = data.getStock();
        String image = data.getImage();
        String tags = data.getTags();
        String price = data.getPrice();

        PorterShapeImageView imageView = helper.getView(R.id.icon_item_quickTask);
        if (image.contains("http")) {
            imageLoader.displayImage(context, image, imageView);
        } else {
            imageLoader.displayImage(context, StringUtil.baseQiNiu + image, imageView);
        }
        helper.setText(R.id.tv_item_quickTask_name, title + "")
                .setText(R.id.tv_item_quickTask_mount, stock + "份")
                .setText(R.id.tv_item_quickTask_taskName, tags + "")
                .setText(R.id.tv_item_quickTask_price, "+" + price + "元");

        helper.addOnClickListener(R.id.item_quick_list);
    }

    /**
     * Binds a type 0 row; unlike the other variants, its stock text gains a "剩余" prefix.
     */
    private void setItemData(BaseViewHolder helper, QuickTaskListItemEntity item) {
        QuickTaskListItemBean data = item.getData();
        String title = data.getTitle();
        String stock = data.getStock();
        String image = data.getImage();
        String tags = data.getTags();
        String price = data.getPrice();

        PorterShapeImageView imageView = helper.getView(R.id.icon_item_quickTask_grade);
        if (image.contains("http")) {
            imageLoader.displayImage(context, image, imageView);
        } else {
            imageLoader.displayImage(context, StringUtil.baseQiNiu + image, imageView);
        }
        // A stock of "5" becomes "剩余5份" here, against "5份" in a type 5 row.
        helper.setText(R.id.tv_item_quickTask_name_grade, title + "")
                .setText(R.id.tv_item_quickTask_mount_grade, "剩余" + stock + "份")
                .setText(R.id.tv_item_quickTask_taskName_grade, tags + "")
                .setText(R.id.tv_item_quickTask_price_grade, "+" + price + "元");

        helper.addOnClickListener(R.id.item_quick_list_grade);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // The span lookup is installed only for grid layouts; with any other manager, span sizes
        // do not apply.
        if (manager instanceof GridLayoutManager) {
            ((GridLayoutManager) manager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Empty (type 2) and network (type 3) rows take 3 spans, which fills a row
                    // when the grid has three columns; types 4, 0 and 1 take a single span.
                    switch (getItemViewType(position)) {
                        case 4:
                            return 1;
                        case 0:
                            return 1;
                        case 2:
                            return 3;
                        case 3:
                            return 3;
                        case 1:
                            return 1;
                    }
                    // Types 5, 6 and 7 have no case and take one span here.
                    return 1;
                }
            });
        }
    }

    /**
     * Type 2 rows show item_empty exactly as inflated.
     */
    private void setEmptyData(BaseViewHolder helper, QuickTaskListItemEntity item) {

    }

    /**
     * Type 3 rows show item_network exactly as inflated.
     */
    private void setNetWorkData(BaseViewHolder helper, QuickTaskListItemEntity item) {

    }
}
