/*
 * Binds a leaderboard in which each row shows a rank badge, avatar, nickname, ID, commission and
 * number of invitees. Type-0 rows are filled from their RankingBean by setItemData, while types 1
 * and 2 use the full-size network and empty layouts with no binding.
 */
package com.dranonex.xiaolongmoney.adapter.mine;

import android.annotation.SuppressLint;
import android.content.Context;

import com.dranonex.xiaolongmoney.R;
import com.dranonex.xiaolongmoney.bean.mine.RankingBean;
import com.dranonex.xiaolongmoney.bean.mine.RankingEntity;
import com.dranonex.xiaolongmoney.utils.GlideImageLoader;
import com.dranonex.xiaolongmoney.utils.StringUtil;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.siyamed.shapeimageview.mask.PorterCircularImageView;

import java.util.List;

public class RankingAdapter extends BaseMultiItemQuickAdapter<RankingEntity, BaseViewHolder> {

    private GlideImageLoader imageLoader=new GlideImageLoader();
    private Context context;

    public RankingAdapter(List<RankingEntity> list, Context context) {
        super(list);
        this.context=context;

        addItemType(0,R.layout.item_ranking);
        addItemType(1,R.layout.item_network);
        addItemType(2,R.layout.item_empty);
    }

    @Override
    protected void convert(BaseViewHolder helper, RankingEntity item) {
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
    @SuppressLint("ResourceType")
    private void setItemData(BaseViewHolder helper, RankingEntity item) {
        RankingBean bean=item.getData();
        String id=bean.getId();
        String avatar=bean.getAvatar();//头像url
        String head_img=bean.getHead_img();//用户上传头像
        String nickname=bean.getNickname();
        String commission=bean.getCommission();
        String recruit_sum=bean.getRecruit_sum();
        String ranking=bean.getRanking();

        // Ranks "1" to "3" get medal drawables and their text is cleared, so only the image shows.
        // Any other string, such as "4", gets a plain round background with the rank written as
        // text. Each branch sets both the background and the text because a recycled row may still
        // carry a medal from an earlier position.
        switch (ranking){
            case "1":
                helper.setBackgroundRes(R.id.tv_item_Ranking_ranking,R.drawable.rank_golden);
                helper.setText(R.id.tv_item_Ranking_ranking,"");
                break;
            case "2":
                helper.setBackgroundRes(R.id.tv_item_Ranking_ranking,R.drawable.rank_silver);
                helper.setText(R.id.tv_item_Ranking_ranking,"");
                break;
            case "3":
                helper.setBackgroundRes(R.id.tv_item_Ranking_ranking,R.drawable.rank_copper);
                helper.setText(R.id.tv_item_Ranking_ranking,"");
                break;
            default:
                helper.setBackgroundRes(R.id.tv_item_Ranking_ranking,R.drawable.bg_round_white_noshadow);
                helper.setText(R.id.tv_item_Ranking_ranking,""+ranking);
                break;
        }

        //头像
        PorterCircularImageView img_Ranking=helper.getView(R.id.img_item_Ranking);
        //用户上传头像
        if (head_img==null||head_img.equals("")){
            // Without an uploaded head_img, the avatar URL is loaded as is; with one, the path is
            // appended to StringUtil.baseUrl.
            imageLoader.displayImage(context,avatar,img_Ranking);
        }else {
            imageLoader.displayImage(context, StringUtil.baseUrl+head_img,img_Ranking);
        }

        // Amounts and counts appear exactly as the bean's strings, with fixed text around them;
        // for example, recruit_sum "12" renders "共邀请12人" and commission "30" renders "30元".
        helper.setText(R.id.tv_item_Ranking_money,commission+"元")
                .setText(R.id.tv_item_Ranking_name,""+nickname)
                .setText(R.id.tv_item_Ranking_ID,"ID:"+id)
                .setText(R.id.tv_item_Ranking_invite,"共邀请"+recruit_sum+"人");

    }
}
