/*
 * ViewPager adapter that shows one share picture per SharePicBean. instantiateItem inflates a
 * page, loads its picture with rounded corners, adds the page to the container and returns the
 * view itself as the page key. destroyItem removes that same view, which is why isViewFromObject
 * can compare by identity.
 */
package com.dranonex.xiaolongmoney.adapter.invite;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dranonex.xiaolongmoney.R;
import com.dranonex.xiaolongmoney.bean.invite.SharePicBean;
import com.dranonex.xiaolongmoney.utils.GlideImageLoader;
import com.dranonex.xiaolongmoney.utils.StringUtil;
import com.github.siyamed.shapeimageview.mask.PorterShapeImageView;

import java.util.List;

/**
 * @描述:分享图pagerAdapter
 */
public class SharePicAdapter extends PagerAdapter {
    private List<SharePicBean> list;
    private Context context;
    private GlideImageLoader imageLoader = new GlideImageLoader();

    public SharePicAdapter(List<SharePicBean> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Works because instantiateItem returns the page view itself as its key object.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Inflating with the container but attachToRoot false gives the page the container's
        // layout params without adding it; the explicit addView below does the adding.
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_share_pic, container, false);
        PorterShapeImageView imageView = (PorterShapeImageView) view.findViewById(R.id.img_card_item);
        // Unlike the task adapters, the picture path is always prefixed with StringUtil.baseUrl,
        // with no check for a full URL.
        imageLoader.displayImage_roundConner(context, StringUtil.baseUrl + list.get(position).getPic(), imageView);

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes exactly the view that instantiateItem added for this position.
        container.removeView((View) object);
    }
}
