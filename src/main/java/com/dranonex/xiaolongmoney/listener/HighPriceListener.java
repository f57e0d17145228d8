/*
 * Callback contract that task dialogs use to hand give-up, completion and rejection confirmations
 * back to the screen that owns them.
 */
package com.dranonex.xiaolongmoney.listener;

/**
 * Task dialogs' callbacks to the task detail screens.
 */
public interface HighPriceListener {
    void giveUpTask(String taskID);

    void giveUpOldTask(String oldTaskId, String newTaskId);

    void complateTask();

    void noPassSure();
}
