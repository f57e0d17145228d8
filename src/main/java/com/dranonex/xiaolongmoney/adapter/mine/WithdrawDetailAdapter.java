/*
 * Binds a list of withdrawal requests. Each row shows a payout-channel icon, a status label in a
 * status color, a destination or failure reason, the account holder's name, the date and the
 * amount. setItemData handles type-0 rows from their WithdrawDetailBean, while types 1 and 2 show
 * network and empty layouts only. The type field picks the channel icon and wording, and
 * post_status picks the status label, its color and what the name line shows.
 */
package com.dranonex.xiaolongmoney.adapter.mine;

import android.content.Context;
import android.graphics.Color;

import com.dranonex.xiaolongmoney.R;
import com.dranonex.xiaolongmoney.bean.mine.WithdrawDetailBean;
import com.dranonex.xiaolongmoney.bean.mine.WithdrawDetailEntity;
import com.dranonex.xiaolongmoney.utils.GlideImageLoader;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.siyamed.shapeimageview.mask.PorterCircularImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class WithdrawDetailAdapter extends BaseMultiItemQuickAdapter<WithdrawDetailEntity, BaseViewHolder> {

    private GlideImageLoader imageLoader=new GlideImageLoader();
    private Context context;

    public WithdrawDetailAdapter(List<WithdrawDetailEntity> list, Context context) {
        super(list);
        this.context=context;

        addItemType(0,R.layout.item_withdraw_detail);
        addItemType(1,R.layout.item_network_300);
        addItemType(2,R.layout.item_empty_300);
    }

    @Override
    protected void convert(BaseViewHolder helper, WithdrawDetailEntity item) {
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
    private void setItemData(BaseViewHolder helper, WithdrawDetailEntity item) {
        WithdrawDetailBean bean=item.getData();

        String createtime=bean.getCreatetime();
        String money=bean.getMoney();
        String post_status=bean.getPost_status();//1审核 2成功 3失败 4删除
        String type=bean.getType();
        String realname=bean.getRealname();
        String alipay=bean.getAlipay();
        String wechat=bean.getWechat();
        String remarks=bean.getRemarks();

        String createtime_String="";
        try {
            // createtime is in seconds since the epoch and is scaled to milliseconds for Date. A
            // null or non-numeric value raises NumberFormatException, which is swallowed, so the
            // date stays blank.
            long createtime_long = Long.parseLong(createtime);
            createtime_String=new SimpleDateFormat("yyyy-MM-dd").format(new Date(createtime_long*1000));
        }catch (NumberFormatException e){}

        PorterCircularImageView img_WithdrawDetail=helper.getView(R.id.img_item_WithdrawDetail);
        // Type "0" selects the R.drawable.wechat icon; any other value, including null, selects
        // R.drawable.alipay. The null check comes first, so a missing type does not throw.
        if (type!=null&&type.equals("0")){
            imageLoader.displayImage(context,R.drawable.wechat,img_WithdrawDetail);
        }else {
            imageLoader.displayImage(context,R.drawable.alipay,img_WithdrawDetail);
        }

        // Statuses "2" and "1" share one color and differ only in their label. Both show the
        // destination channel on the name line, chosen by the same type test as the icon.
        if (post_status.equals("2")){
            helper.setTextColor(R.id.tv_item_WithdrawDetail_Result,Color.parseColor("#00B100"));
            helper.setText(R.id.tv_item_WithdrawDetail_Result,"提现成功");
            if (type!=null&&type.equals("0")){
                helper.setText(R.id.tv_item_WithdrawDetail_Name,"提现到微信");
            }else {
                helper.setText(R.id.tv_item_WithdrawDetail_Name,"提现到支付宝");
            }
        }else if (post_status.equals("1")){
            helper.setTextColor(R.id.tv_item_WithdrawDetail_Result,Color.parseColor("#00B100"));
            helper.setText(R.id.tv_item_WithdrawDetail_Result,"审核中");
            if (type!=null&&type.equals("0")){
                helper.setText(R.id.tv_item_WithdrawDetail_Name,"提现到微信");
            }else {
                helper.setText(R.id.tv_item_WithdrawDetail_Name,"提现到支付宝");
            }
        }else if (post_status.equals("3")){
            // Status "3" uses the second color and puts remarks on the name line in place of the
            // destination, so a failed row shows the reason; a null remarks shows the text "null".
            helper.setTextColor(R.id.tv_item_WithdrawDetail_Result,Color.parseColor("#DB464D"));
            helper.setText(R.id.tv_item_WithdrawDetail_Result,"提现失败");
            helper.setText(R.id.tv_item_WithdrawDetail_Name,""+remarks);
        }else {
            // Any status other than "1", "2" or "3" lands here and is labelled as deleted in the
            // failure color, while the name line keeps the channel text.
            helper.setTextColor(R.id.tv_item_WithdrawDetail_Result, Color.parseColor("#DB464D"));
            helper.setText(R.id.tv_item_WithdrawDetail_Result, "已删除");
            if (type!=null&&type.equals("0")){
                helper.setText(R.id.tv_item_WithdrawDetail_Name,"提现到微信");
            }else {
                helper.setText(R.id.tv_item_WithdrawDetail_Name,"提现到支付宝");
            }
        }

        // The account line uses realname only. The amount gets the 元 suffix, so money "100" shows
        // "100元".
        helper.setText(R.id.tv_item_WithdrawDetail_Account,"账户："+realname)// 提现account
                .setText(R.id.tv_item_WithdrawDetail_time,""+createtime_String)//时间
                .setText(R.id.tv_item_WithdrawDetail_money,money+"元");//提现金额

    }

}
