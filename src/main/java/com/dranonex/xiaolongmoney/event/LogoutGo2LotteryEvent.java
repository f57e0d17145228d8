/*
 * Empty marker event whose class alone is the message to subscribers.
 */
package com.dranonex.xiaolongmoney.event;

public class LogoutGo2LotteryEvent {

    public LogoutGo2LotteryEvent() {
    }
}
