/*
 * Carries an int type that getType returns unchanged; the constructor stores any int without
 * checking it against the five Type_ constants.
 */
package com.dranonex.xiaolongmoney.event;

/**
 * type is one of the Type_ constants.
 */
public class PlayAdFinishEvent {

    private int type = 0;
    public static final int Type_Sign = 0;
    public static final int Type_Lottery_home = 1;
    public static final int Type_Welfare_home = 2;
    public static final int Type_Lottery_mine = 3;
    public static final int Type_Welfare_mine = 4;

    public PlayAdFinishEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
