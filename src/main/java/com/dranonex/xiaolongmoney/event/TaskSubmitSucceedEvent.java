/*
 * Field-free marker event; posting an instance is the whole signal.
 */
package com.dranonex.xiaolongmoney.event;

public class TaskSubmitSucceedEvent {

    public TaskSubmitSucceedEvent() {
    }
}
