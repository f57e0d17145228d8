/*
 * One dialog button's click.
 */
package com.flyco.dialog.listener;

// Replacement for FlycoDialog's OnBtnClickL: a dialog button click.

public interface OnBtnClickL {
    void onBtnClick();
}
