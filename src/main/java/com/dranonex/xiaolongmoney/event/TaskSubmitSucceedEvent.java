package com.dranonex.xiaolongmoney.event;

/**
 * Marker event without data; its arrival is the only signal.
 */
public class TaskSubmitSucceedEvent {

    public TaskSubmitSucceedEvent() {
    }
}
