package com.zyao89.view.zloading;

// Replacement for ZLoading's Z_TYPE: the spinner kind (one plain spinner stands for all).

public enum Z_TYPE {
    ROTATE_CIRCLE
}
