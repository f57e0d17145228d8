/*
 * Binds a list of income records; each row shows the other user's avatar, name and ID, an optional
 * apprentice tag, the task title, the amount and the date. Type-0 rows carry an IncomeDetailBean
 * and are filled by setItemData, while types 1 and 2 map to network and empty layouts that are
 * only inflated.
 */
package com.dranonex.xiaolongmoney.adapter.mine;

import android.content.Context;

import com.dranonex.xiaolongmoney.R;
import com.dranonex.xiaolongmoney.bean.mine.IncomeDetailBean;
import com.dranonex.xiaolongmoney.bean.mine.IncomeDetailEntity;
import com.dranonex.xiaolongmoney.utils.GlideImageLoader;
import com.dranonex.xiaolongmoney.utils.StringUtil;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.siyamed.shapeimageview.mask.PorterShapeImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class IncomeDetailAdapter extends BaseMultiItemQuickAdapter<IncomeDetailEntity, BaseViewHolder> {

    /**
     * One loader serves every row, and the adapter's context is passed to it with each
     * displayImage call.
     */
    private GlideImageLoader imageLoader=new GlideImageLoader();
    private Context context;

    public IncomeDetailAdapter(List<IncomeDetailEntity> data, Context context) {
        super(data);
        this.context=context;

        addItemType(0,R.layout.item_income_detail);
        addItemType(1,R.layout.item_network_300);
        addItemType(2,R.layout.item_empty_300);
    }

    @Override
    protected void convert(BaseViewHolder helper, IncomeDetailEntity item) {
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
    private void setItemData(BaseViewHolder helper, IncomeDetailEntity item) {
        IncomeDetailBean bean=item.getData();
        String id=bean.getId();
        String uid=bean.getUid();
        String task_id=bean.getTask_id();
        String type=bean.getType();
        String createtime=bean.getCreatetime();
        String sum=bean.getSum();
        String cid=bean.getCid();
        String nickname=bean.getNickname();//被赠送用户昵称
        String avatar=bean.getAvatar();//被赠送头像
        String head_img=bean.getHead_img();//被赠送用户上传头像
        String title=bean.getTitle();
        String is_apprentice=bean.getIs_apprentice();

        String createtime_String="";
        try {
            // createtime is in seconds since the epoch; multiplying by 1000 gives the milliseconds
            // that Date expects, so "1600000000" becomes 1600000000000 before it is formatted as
            // year-month-day in the device time zone. A null or non-numeric value throws
            // NumberFormatException, which is swallowed, so the date stays blank.
            long createtime_long = Long.parseLong(createtime);
            createtime_String=new SimpleDateFormat("yyyy-MM-dd").format(new Date(createtime_long*1000));
        }catch (NumberFormatException e){}

        //头像
        PorterShapeImageView img_IncomeDetail=helper.getView(R.id.img_item_IncomeDetail);

        //用户上传头像
        if (head_img==null||head_img.equals("")){
            // A null or empty uploaded path falls back to the avatar URL, used as is; otherwise
            // the uploaded path is treated as relative and appended to StringUtil.baseUrl.
            imageLoader.displayImage(context,avatar,img_IncomeDetail);
        }else {
            imageLoader.displayImage(context, StringUtil.baseUrl+head_img,img_IncomeDetail);
        }

        // The tag is shown only for the exact string "1". Every other value hides it, which also
        // clears a tag left on a recycled row.
        if (is_apprentice.equals("1")){
            helper.setVisible(R.id.tv_item_IncomeDetail_Sign,true);
            helper.setText(R.id.tv_item_IncomeDetail_Sign,"徒弟");
        }else {
            helper.setVisible(R.id.tv_item_IncomeDetail_Sign,false);
        }

        // Concatenating with "" turns a null nickname into the text "null" rather than failing.
        // The amount gets a "+" prefix and a 元 suffix, so sum "5" shows "+5元".
        helper.setText(R.id.tv_item_IncomeDetail_Name,""+nickname)
                .setText(R.id.tv_item_IncomeDetail_Money,"+"+sum+"元")
                .setText(R.id.tv_item_IncomeDetail_ID,"ID:"+uid)
                .setText(R.id.tv_item_IncomeDetail_taskName,"完成："+title)
                .setText(R.id.tv_item_IncomeDetail_time,""+createtime_String);//时间
    }
}
