/*
 * Has a single callback, connectKefu, which a host implements to handle its contact action.
 */
package com.dranonex.xiaolongmoney.listener;

/**
 * "Contact customer service" callback of the task and withdraw screens.
 */
public interface AccountListener {
    void connectKefu();
}
