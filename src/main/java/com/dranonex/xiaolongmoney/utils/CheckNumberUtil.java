/*
 * Despite its name, checkEditTextIsNull returns true for a filled field: "  " trims to length 0
 * and gives false, while " 12 " gives true.
 */
package com.dranonex.xiaolongmoney.utils;

import android.widget.EditText;

/**
 * Input checks. checkEditTextIsNull is true when the field holds text (not only blanks).
 */
public class CheckNumberUtil {
    public static boolean checkEditTextIsNull(EditText editText) {
        return editText.getText().toString().trim().length() > 0;
    }
}
