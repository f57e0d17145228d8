/*
 * Immutable pair of a step label and its content, both kept as the strings given; rendering the
 * HTML is left to the caller.
 */
package com.dranonex.xiaolongmoney.bean.makemoney;

/**
 * One step of a task; content is HTML.
 */
public class StepCardBean {

    private String step;
    private String content;

    public StepCardBean(String step, String content) {
        this.step = step;
        this.content = content;
    }

    public String getStep() {
        return step;
    }

    public String getContent() {
        return content;
    }
}
