/*
 * The item type is fixed to the adapter's question constant, so every instance uses one layout.
 * The expandable state and the answer list come from the generic parent, which is typed to
 * HelperCenterAnswerBean.
 */
package com.dranonex.xiaolongmoney.bean.mine;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.dranonex.xiaolongmoney.adapter.mine.HelpCenterAdapter;

/**
 * A help centre question; its answers are its sub items.
 */
public class HelpCenterQuestionBean extends AbstractExpandableItem<HelperCenterAnswerBean> implements MultiItemEntity {

    private String question;

    public HelpCenterQuestionBean(String question) {
        this.question = question;
    }

    public String getQuestion() {
        return question;
    }

    @Override
    public int getItemType() {
        return HelpCenterAdapter.Type_question;
    }
}
