/*
 * Plain holder with public fields; being Serializable lets the whole object be stored as one extra
 * value.
 */
package com.dranonex.xiaolongmoney.bean.makemoney;

import java.io.Serializable;

/**
 * The apk a task downloads; passed to OkDownload as its extra.
 */
public class ApkModel implements Serializable {

    public String url;
    public int priority;
}
