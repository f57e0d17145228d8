package com.dranonex.xiaolongmoney.event;

/**
 * Field-less marker; only its class tells subscribers what happened.
 */
public class LogoutGo2LotteryEvent {

    public LogoutGo2LotteryEvent() {
    }
}
