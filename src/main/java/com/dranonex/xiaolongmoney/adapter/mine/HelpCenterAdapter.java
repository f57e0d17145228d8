/*
 * Binds a help-center list in which question rows expand to reveal the rows nested under them, and
 * answer rows render either as HTML or as plain text. convert dispatches on the item type.
 * Question rows get their text, an arrow icon that matches the expanded state, and a click
 * listener that toggles expansion through the adapter. Answer rows that contain paragraph markup
 * go through processImgSrc, which makes root-relative image paths absolute and widens those
 * images, and are then loaded into a WebView. Network and empty rows have layouts only and receive
 * no binding.
 */
package com.dranonex.xiaolongmoney.adapter.mine;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dranonex.xiaolongmoney.R;
import com.dranonex.xiaolongmoney.bean.mine.HelpCenterQuestionBean;
import com.dranonex.xiaolongmoney.bean.mine.HelperCenterAnswerBean;
import com.dranonex.xiaolongmoney.utils.StringUtil;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HelpCenterAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    /**
     * The constructor pairs each code with a layout, and a row whose getItemType returns one of
     * these codes inflates that layout.
     */
    public static final int Type_question = 0;
    public static final int Type_answer = 1;
    public static final int Type_network = 2;
    public static final int Type_empty = 3;


    public HelpCenterAdapter(List<MultiItemEntity> data) {
        super(data);
        addItemType(Type_question, R.layout.item_help_question);
        addItemType(Type_answer, R.layout.item_help_answer);
        addItemType(Type_network, R.layout.item_network);
        addItemType(Type_empty, R.layout.item_empty);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        // Types 2 and 3 fall through without binding, so their inflated layouts show unchanged.
        switch (item.getItemType()){
            case Type_question:
                setQuestionData(helper, item);
                break;
            case Type_answer:
                setAnswerData(helper, item);
                break;

        }
    }

    /**
     * 设置answer数据
     * @param helper
     * @param item
     */
    private void setAnswerData(BaseViewHolder helper, MultiItemEntity item) {
        HelperCenterAnswerBean answerBean= (HelperCenterAnswerBean) item;
        String answer=answerBean.getAnswer();

        WebView web=helper.getView(R.id.web_item_helpCenter_answer);
        TextView tv=helper.getView(R.id.tv_item_helpCenter_answer);

        // Only text holding both an opening "<p" and a closing "/p>" goes to the WebView; for
        // example "<p>Hi</p>" is rendered as HTML while "Hi" is shown as plain text. Both branches
        // set the visibility of both views because a recycled row may still be showing the other
        // one.
        if (answer.contains("<p")&&answer.contains("/p>")){
            web.setVisibility(View.VISIBLE);
            tv.setVisibility(View.GONE);

            // The base URL given to loadDataWithBaseURL below is null, so relative image paths
            // would not resolve; processImgSrc rewrites root-relative ones to absolute URLs first.
            String html = processImgSrc(answer, StringUtil.baseUrl);
            String mimeType = "text/html; charset=UTF-8";
            // loadData would read '#' and '%' in the HTML as URL syntax; this takes the text as is.
            web.loadDataWithBaseURL(null, html, mimeType, null, null);

        }else {
            web.setVisibility(View.GONE);
            tv.setVisibility(View.VISIBLE);

            tv.setText(""+answer);
        }


    }

    /**
     * 设置question数据
     * @param helper
     * @param item
     */
    private void setQuestionData(BaseViewHolder helper, MultiItemEntity item) {
        final HelpCenterQuestionBean questionBean = (HelpCenterQuestionBean) item;

        String question=questionBean.getQuestion();

        // The arrow reflects the expanded flag stored on the bean: pull_up while expanded,
        // drop_down while collapsed.
        helper.setText(R.id.tv_item_helpCenter_question,""+question)
                .setImageResource(R.id.img_item_helpCenter_question,
                        questionBean.isExpanded()? R.drawable.pull_up:R.drawable.drop_down);

        // The listener is replaced on every bind because recycled views would otherwise keep the
        // listener of an earlier question.
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position is read at click time, not at bind time, because expanding or
                // collapsing earlier questions shifts the rows below them.
                int position=helper.getAdapterPosition();
                if (questionBean.isExpanded()){
                    collapse(position);
                }else {
                    expand(position);
                }
            }
        });
    }

    /**
     * 对wenview中图片url宽度过大问题进行处理
     * @param html
     * @param baseUrl
     * @return
     */
    public String processImgSrc(String html, String baseUrl) {

        Document doc = Jsoup.parse(html);
        doc.setBaseUri(baseUrl);
        Elements imgs = doc.select("img[src]");
        for (Element element : imgs) {
            // Only sources starting with "/" after trimming are rewritten and widened: absUrl
            // resolves "/img/a.png" against the scheme and host of baseUrl, dropping any path in
            // the base. Absolute sources, and relative ones without a leading slash, keep their
            // attribute and get no width style.
            if (element.attr("src").trim().startsWith("/")) {
                element.attr("src", element.absUrl("src"));
                element.attr("style", "width:100%");
            }
        }
        // Elements.toString joins the outer HTML of every p element, so anything outside
        // paragraphs, such as headings, bare images or loose body text, is left out of the
        // returned HTML.
        return doc.getElementsByTag("p").toString();
    }
}
