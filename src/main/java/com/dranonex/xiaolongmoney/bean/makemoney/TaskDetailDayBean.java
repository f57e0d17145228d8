/*
 * Immutable day record made of a label, an amount of money kept as a string, and a today flag.
 */
package com.dranonex.xiaolongmoney.bean.makemoney;

/**
 * One day of a multi-day task.
 */
public class TaskDetailDayBean {

    private String day;
    private String money;
    /**
     * today is set by the caller, not computed from day.
     */
    private boolean today;

    public TaskDetailDayBean(String day, String money, boolean today) {
        this.day = day;
        this.money = money;
        this.today = today;
    }

    public String getDay() {
        return day;
    }

    public String getMoney() {
        return money;
    }

    public boolean isToday() {
        return today;
    }
}
