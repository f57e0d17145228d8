/*
 * Leaf row under a question. It always reports the adapter's answer constant as its type and keeps
 * the answer string untouched, so stripping or rendering tags is up to whoever binds it.
 */
package com.dranonex.xiaolongmoney.bean.mine;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.dranonex.xiaolongmoney.adapter.mine.HelpCenterAdapter;

/**
 * A help centre answer, plain text or HTML with <p> tags.
 */
public class HelperCenterAnswerBean implements MultiItemEntity {

    private String answer;

    public HelperCenterAnswerBean(String answer) {
        this.answer = answer;
    }

    public String getAnswer() {
        return answer;
    }

    @Override
    public int getItemType() {
        return HelpCenterAdapter.Type_answer;
    }
}
