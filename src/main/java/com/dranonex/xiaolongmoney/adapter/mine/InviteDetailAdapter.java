/*
 * Binds a list of recruited apprentices; each row shows the avatar, nickname, a fixed apprentice
 * label, the ID, the recruitment date and the commission. Type-0 rows are filled from their
 * InviteDetailBean by setItemData, while types 1 and 2 show network and empty layouts without
 * binding.
 */
package com.dranonex.xiaolongmoney.adapter.mine;

import android.content.Context;

import com.dranonex.xiaolongmoney.R;
import com.dranonex.xiaolongmoney.bean.mine.InviteDetailBean;
import com.dranonex.xiaolongmoney.bean.mine.InviteDetailEntity;
import com.dranonex.xiaolongmoney.utils.GlideImageLoader;
import com.dranonex.xiaolongmoney.utils.StringUtil;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.siyamed.shapeimageview.mask.PorterCircularImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class InviteDetailAdapter extends BaseMultiItemQuickAdapter<InviteDetailEntity, BaseViewHolder> {

    private GlideImageLoader imageLoader=new GlideImageLoader();
    private Context context;

    public InviteDetailAdapter(List<InviteDetailEntity> list, Context context) {
        super(list);
        this.context=context;

        addItemType(0,R.layout.item_invite_detail);
        addItemType(1,R.layout.item_network_300);
        addItemType(2,R.layout.item_empty_300);

    }

    @Override
    protected void convert(BaseViewHolder helper, InviteDetailEntity item) {
        switch (item.getItemType()){
            case 0:
                setItemData(helper,item);
                break;
        }
    }

    /**
     * 加载item数据
     * @param helper
     * @param item
     */
    private void setItemData(BaseViewHolder helper, InviteDetailEntity item) {
        InviteDetailBean bean=item.getData();
        String id=bean.getId();
        String nickname=bean.getNickname();//被赠送用户昵称
        String head_img=bean.getHead_img();//被赠送用户上传头像
        String avatar=bean.getAvatar();//被赠送头像

        String recruit_time=bean.getRecruit_time();//收徒时间
        String recruit_time_String="";
        try {
            // recruit_time is read as seconds since the epoch and scaled to milliseconds for Date.
            // A null or non-numeric value raises NumberFormatException, which is swallowed, so the
            // date shows blank.
            long createtime_long = Long.parseLong(recruit_time);
            recruit_time_String=new SimpleDateFormat("yyyy-MM-dd").format(new Date(createtime_long*1000));
        }catch (NumberFormatException e){}

        String commission=bean.getCommission();//收取佣金

        //头像
        PorterCircularImageView img_InviteDetail=helper.getView(R.id.img_item_InviteDetail);

        //用户上传头像
        if (head_img==null||head_img.equals("")){
            // Without an uploaded head_img, the avatar URL is loaded directly; with one, the
            // relative path is appended to StringUtil.baseUrl.
            imageLoader.displayImage(context,avatar,img_InviteDetail);
        }else {
            imageLoader.displayImage(context, StringUtil.baseUrl+head_img,img_InviteDetail);
        }


        // The apprentice label is set on every row here, and the ID shown comes from getId. The
        // commission gets the 元 suffix, so "2.5" shows "2.5元".
        helper.setText(R.id.tv_item_InviteDetail_Name,""+nickname)
                .setText(R.id.tv_item_InviteDetail_Sign,"徒弟")
                .setText(R.id.tv_item_InviteDetail_ID,"ID:"+id)
                .setText(R.id.tv_item_InviteDetail_time,""+recruit_time_String)//收徒时间
                .setText(R.id.tv_item_InviteDetail_money,commission+"元");//收取佣金
    }
}
