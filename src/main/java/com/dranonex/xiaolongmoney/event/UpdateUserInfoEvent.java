package com.dranonex.xiaolongmoney.event;

/**
 * Holds no state, and updateUserInfo has an empty body.
 */
public class UpdateUserInfoEvent {

    public void updateUserInfo() {
    }
}
