/*
 * ListView adapter that turns each HomePageSuggestTaskItemBean into a recommended-task row showing
 * an icon, title, stock count and price. getView reuses rows through a view holder stored in the
 * row view's tag, so the findViewById lookups happen only when a row is first inflated. An image
 * path containing "http" is loaded as it is; any other path is appended to StringUtil.baseQiNiu
 * before GlideImageLoader displays it.
 */
package com.dranonex.xiaolongmoney.adapter.homepage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dranonex.xiaolongmoney.R;
import com.dranonex.xiaolongmoney.bean.homepage.HomePageSuggestTaskItemBean;
import com.dranonex.xiaolongmoney.utils.GlideImageLoader;
import com.dranonex.xiaolongmoney.utils.StringUtil;
import com.github.siyamed.shapeimageview.mask.PorterShapeImageView;

import java.util.List;

/**
 * @描述:首页,下面推荐的任务
 */
public class HomePageSuggestTaskAdapter extends BaseAdapter {
    private Context context;
    private List<HomePageSuggestTaskItemBean> list;
    /**
     * One loader instance serves every row of this adapter.
     */
    private GlideImageLoader imageLoader = new GlideImageLoader();

    public HomePageSuggestTaskAdapter(Context context, List<HomePageSuggestTaskItemBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions, so an id stays tied to a row only while the list is not
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HomePageSuggestTaskViewHolder holder;
        // The row's bean is read before the view is reused or inflated.
        HomePageSuggestTaskItemBean bean = list.get(position);
        String title = bean.getTitle();
        String stock = bean.getStock();
        String image = bean.getImage();
        String price = bean.getPrice();

        // A null convertView means no recycled row is available, so one is inflated, its views are
        // looked up once and the holder is cached in the tag for later reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_homepage_suggest_task, null);
            holder = new HomePageSuggestTaskViewHolder();
            holder.icon_item_suggestTask = (PorterShapeImageView) convertView.findViewById(R.id.icon_item_suggestTask);
            holder.tv_item_suggestTask_name = (TextView) convertView.findViewById(R.id.tv_item_suggestTask_name);
            holder.tv_item_suggestTask_mount = (TextView) convertView.findViewById(R.id.tv_item_suggestTask_mount);
            holder.tv_item_suggestTask_price = (TextView) convertView.findViewById(R.id.tv_item_suggestTask_price);

            convertView.setTag(holder);
        } else {
            holder = (HomePageSuggestTaskViewHolder) convertView.getTag();
        }
        // Concatenating with "" turns a null title into the text "null" instead of throwing.
        holder.tv_item_suggestTask_name.setText("" + title);
        // A stock of "12" shows as "12份", and a price of "1.5" on the next line shows as "+1.5元".
        holder.tv_item_suggestTask_mount.setText(stock + "份");
        holder.tv_item_suggestTask_price.setText("+" + price + "元");

        // This is a substring test, so a relative path such as "task/a.png" is loaded from
        // StringUtil.baseQiNiu + "task/a.png"; image must not be null here.
        if (image.contains("http")) {
            imageLoader.displayImage(context, image, holder.icon_item_suggestTask);
        } else {
            imageLoader.displayImage(context, StringUtil.baseQiNiu + image, holder.icon_item_suggestTask);
        }
        return convertView;
    }

    /**
     * Holds a row's views so a recycled row can be rebound without searching its hierarchy again.
     */
    class HomePageSuggestTaskViewHolder {
        PorterShapeImageView icon_item_suggestTask;
        TextView tv_item_suggestTask_name;
        TextView tv_item_suggestTask_mount;
        TextView tv_item_suggestTask_price;
    }
}
